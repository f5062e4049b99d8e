/*
 * Imports contacts from an input file into a domain. main parses arguments into
 * DomainCommandOptions, executes an instance and prints any error with a prefix. process checks
 * that the domain exists, opens the file and a ContactReader, then reads contacts one at a time,
 * adding, counting and logging each until the reader returns null. The reader, stream, current
 * contact and count are instance fields shared by the small helpers, so init must run before
 * nextContact, and cleanup closes the stream in a finally block even when an add fails.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.IOTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.io.DataReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressObfuscation
public class ImportContactsCommand extends AbstractCommand {

    private static final String messages[] = {
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
    };
    
    
    /**
     * Per-run state: in and reader are set by init, contact holds the latest record and is null at
     * end of input, and contactCount is reset by init and raised once per added contact.
     */
    private final DomainCommandOptions configuration;
    private DataReader<Contact> reader;
    private InputStream in;
    private Contact contact;
    private int contactCount;
    
    
    public static void main(String[] args) {
        
        try {
            DomainCommandOptions options = DomainCommandOptions.parseArguments(args);
            new ImportContactsCommand(options).execute();
        }
        catch (Exception e) {
            System.out.println(messages[3] + e.getMessage());
        }
    }
    
    public ImportContactsCommand(DomainCommandOptions configuration) throws ManagerException {
       
        super(configuration.configurationFile);
        this.configuration = configuration;
    }

    @Override
    protected void process() throws Exception {
        
        // With stopAfterFirst set, the loop stops after one contact is added even if more remain.
        final boolean debug = stopAfterFirst;
        
        init();
        logOperationStarted();

        try {
            // A priming read before the loop means an empty file adds nothing and the completion
            // line reports 0.
            nextContact();
            while (!eof()) {
                addContact();
                nextContact();

                if (debug) {
                    break;
                }
            }

            // The completion count is logged only when the loop ends without an exception; cleanup
            // runs in either case.
            logOperationCompleted();
        }
        finally {
            cleanup();
        }
    }

    private void init() throws Exception {
        
        // The domain is checked before the file is opened, so an unknown domain fails without
        // opening the input file.
        assertDomainExists();
        in = new BufferedInputStream(new FileInputStream(configuration.inputFile));
        reader = new ContactReader(configuration.readerOption);
        contactCount = 0;
    }

    private void cleanup() {
        
        IOTools.close(in);
    }

    private void nextContact() throws IOException {
        // A null from reader.read marks end of input, and eof depends on that.
        contact = reader.read(in);
    }

    private boolean eof() {
        return contact == null;
    }

    private void addContact() throws ManagerException {
        
        manager.addContact(configuration.domainName, contact);
        // Incremented only after addContact returns, so the count matches the contacts the manager
        // accepted.
        ++contactCount;
        logContactImported();
    }

    private void assertDomainExists() throws Exception {
        // Called only for the exception it may throw; the returned descriptor is ignored.
        getDomainDescriptor(configuration.domainName);
    }

    private void logOperationStarted() {
        System.out.println(messages[2]);
    }

    private void logContactImported() {
        // The entry is used as a printf format string that receives the contact name, and the one
        // below receives the integer count.
        System.out.printf(messages[0], contact.getName());
    }

    private void logOperationCompleted() {
        System.out.printf(messages[1], contactCount);
    }
    private static char[] scrambleChars(String text) {char[] chars = text.toCharArray();if (chars.length < 0x0002) {chars[0x0000] ^= 0x0040;}return chars;}
    // Decodes an encoded string constant by XOR with a repeating five-value key.
    private static String decodeString(char[] input) {char decoded;int length = input.length;char[] buffer = input;for (int i = 0x0000; length > i; i++) {char[] chars = buffer;int index = i;char ch = chars[index];switch (i % 0x0005) {case 0x0000: decoded = (char)(ch ^ 0x0021); break;case 0x0001: decoded = (char)(ch ^ 0x003B); break;case 0x0002: decoded = (char)(ch ^ 0x0024); break;case 0x0003: decoded = (char)(ch ^ 0x006C); break;default:decoded = (char)(ch ^ 0x0040); break;}chars[index] = decoded;}return new String(buffer).intern();}
}
