/*
 * Imports accounts from a file into a domain. main parses the command options and runs the
 * command. process first resolves the domain descriptor, the optional account template, the
 * password service and the groups, then opens the file. It then reads accounts one at a time and
 * adds each through the manager. The current account, the open stream and the running count are
 * shared fields: init must run before any read, and cleanup closes the stream once the loop ends.
 * Any exception is printed as a single line.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This command-line utility allows the user to import accounts from a
 * file into a given domain.
 */
public class ImportUsersCommand extends AbstractCommand {

    /**
     * Parsed options: sourceValue is used as the domain name, targetValue as the input file path,
     * optionalValue as the template name, and forced is handed to the reader.
     */
    private final CommandOptions params;
    private DataReader<Account> accountReader;
    private InputStream inputStream;
    /**
     * Last record returned by the reader; null marks the end of input, which eof tests.
     */
    private Account currentAccount;
    /**
     * Number of successful adds, reset in init and printed on completion.
     */
    private int importedCount;

    /**
     * Console texts used by main and the log methods; entry 0 prefixes errors, and entry 4 is a
     * format that takes the template name.
     */
    private static final String[] messages = new String [] {
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars(""))
                               };

    /**
     * An exception from option parsing, setup or import is caught and printed after messages[0];
     * no exit code is set here.
     */
    public static void main(String args[]) {
        try {
            ImportUsersCommand command = new ImportUsersCommand(CommandOptions.parse(args));
            command.execute();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private ImportUsersCommand(CommandOptions paramsHolder)
        throws Exception {

        super(paramsHolder.configFile);

        this.params = paramsHolder;
    }

    @Override
    protected void process()
        throws Exception {

        // Setup runs outside the try, so cleanup only guards the read-and-add loop.
        init();
        logOperationStarted();
        try {
            // Priming read: the loop tests eof before each add, so an empty file adds nothing and
            // still reports a count of 0.
            nextAccount();
            while (!eof()) {
                addAccount();
                nextAccount();
                // When stopAfterFirst is set, the loop ends after one add.
                if (stopAfterFirst) break;
            }
            logOperationCompleted();
        } finally {
            // Runs whether the loop ends normally or through an exception from a read or an add,
            // so the stream is closed either way.
            cleanup();
        }
    }

    private void init()
        throws Exception {

        // Each lookup below, and each later add, uses the same domain name from sourceValue.
        DomainDescriptor domainDescriptor = getDomainDescriptor(params.sourceValue);
        AccountTemplate template = getTemplate(domainDescriptor);
        PasswordServiceDescriptor passwordServiceDescriptor = getPasswordServiceDescriptor(domainDescriptor);
        Group[] groups = manager.getGroups(params.sourceValue);

        inputStream = new BufferedInputStream(new FileInputStream(params.targetValue));
        // The reader gets the descriptor's domain name, the template (null when none was
        // requested), the password descriptor, the groups and the forced flag.
        accountReader = new AccountReader(domainDescriptor.getName(), template, 
                                            passwordServiceDescriptor, groups, params.forced);

        importedCount = 0;
    }

    private void cleanup() {
        IOTools.close(inputStream);
    }

    private void nextAccount()
        throws IOException {
        currentAccount = accountReader.read(inputStream);
    }

    private boolean eof() {
        return currentAccount == null;
    }

    private void addAccount()
        throws ManagerException {
        
        // A failure here propagates out of process; the count and the log line change only after a
        // successful add.
        manager.addAccount(params.sourceValue, currentAccount);

        importedCount++;

        logAccountImported();
    }

    /**
     * The template is looked up only when optionalValue was given; otherwise the reader receives
     * null.
     */
    private AccountTemplate getTemplate(DomainDescriptor domainDescriptor)
        throws Exception {

        return
            params.hasOptionalValue() ?
            findTemplate((AccountTemplateServiceDescriptor) domainDescriptor.findServiceDescriptor(AccountTemplateServiceDescriptor.class)) :
            null;
    }

    /**
     * Throws with messages[4], formatted with the template name, both when the domain has no
     * template service and when no template name equals optionalValue exactly.
     */
    private AccountTemplate findTemplate(AccountTemplateServiceDescriptor templateDescriptor)
        throws Exception {

        if (templateDescriptor == null) throw new Exception(String.format(messages[4], params.optionalValue));

        for (AccountTemplate template : templateDescriptor.getTemplates()) {
            if (template.getName().equals(params.optionalValue))
                return template;
            // With stopAfterFirst set, only the first template is compared.
            if (stopAfterFirst) break;
        }

        throw new Exception(String.format(messages[4], params.optionalValue));
    }

    private PasswordServiceDescriptor getPasswordServiceDescriptor(DomainDescriptor domainDescriptor)
        throws ManagerException {

        // Falls back to a default-constructed descriptor so the reader never receives a null
        // password service.
        PasswordServiceDescriptor passwordServiceDescriptor = (PasswordServiceDescriptor) domainDescriptor.findServiceDescriptor(PasswordServiceDescriptor.class); 

        return passwordServiceDescriptor != null ? passwordServiceDescriptor : new PasswordServiceDescriptor();
    }

    private void logOperationStarted() {
        System.out.println(messages[3]);
    }

    private void logAccountImported() {
        System.out.printf(messages[1], currentAccount.getLogin());
    }

    private void logOperationCompleted() {
        System.out.printf(messages[2], importedCount);
    }

    /**
     * Converts the value to a char array; when the array holds a single char, that char is XORed
     * with 0x5D before the array is returned.
     */
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x5D;
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position mod 5, then returns the interned
     * string; for example, index 7 gives 7 % 5 = 2 and key 0x11.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:  key = 0x08; break;
                case 1:  key = 0x78; break;
                case 2:  key = 0x11; break;
                case 3:  key = 0x2C; break;
                default: key = 0x5D; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
