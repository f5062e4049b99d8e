/*
 * Deletes a user account from a domain and, optionally, every account whose owner is that login,
 * recursively. main parses arguments into the static commandLine, builds an instance from the
 * domain, owner, recursive and force options, runs it and exits with status 0. An
 * IllegalArgumentException prints the usage text, and any other exception prints its message; both
 * fall through to status 1. process checks the account with findAccount, and deleteAccount then
 * removes it and walks owned accounts by filtering the whole domain account list by owner. Without
 * force, a missing account turns into an exception.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeleteUserCommand extends AbstractCommand {

    /**
     * Texts are selected by index only, so the order of entries must match the indices used in
     * printUsage, createCommand and process.
     */
    private static final String[] messages = {
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
    };
    private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption ownerOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption recursiveOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption forceOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * The single static parser that main fills and createCommand reads; all five options must be
     * registered here to be queried.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[] {
        domainOption,
        ownerOption,
        recursiveOption,
        forceOption,
        helpOption
    });
    

    public static void main(String[] args) {

        try {
            commandLine.setArguments(args);
            // With help set, usage is printed and, unless stopAfterFirst is true, control reaches
            // the final exit with status 1.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    createCommand().execute();
                    System.exit(0);
                }
            }
            else {
                createCommand().execute();
                // Success exits with 0 here, so the trailing exit(1) is reached only after help or
                // an exception.
                System.exit(0);
            }
        }
        catch (IllegalArgumentException e) {
            printUsage();
        }
        catch (Exception e) {
            System.out.println(messages[12] + e.getMessage());
        }

        System.exit(1);
    }

    private static void printUsage() {
        
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[2]);
        System.out.println(messages[6]);
        System.out.println(messages[5]);
        System.out.println(messages[1]);
        System.out.println(messages[0]);
    }

    private static AbstractCommand createCommand() throws Exception {

        String domainName = getStringValue(commandLine, domainOption, messages[8]);
        String accountLogin = getStringValue(commandLine, ownerOption, messages[7]);
        // recursive and force are presence flags and take no value.
        boolean recursive = commandLine.isSet(recursiveOption);
        boolean force = commandLine.isSet(forceOption);
        return new DeleteUserCommand(getConfigurationFile(), domainName, accountLogin, recursive, force);
    }

    
    private final String domainName;
    private final String accountLogin;
    private boolean recursive;
    private boolean force;
    
    public DeleteUserCommand(String configurationFile, String domainName, String accountLogin, boolean recursive, boolean force) throws ManagerException {

        super(configurationFile);
        this.domainName = domainName;
        this.accountLogin = accountLogin;
        this.recursive = recursive;
        this.force = force;
    }

    @Override
    protected void process() throws Exception {
        
        System.out.println(messages[14]);
        
        // An existing account is deleted and the method returns; when stopAfterFirst is true, it
        // instead falls through to the force check below.
        if (accountExists(accountLogin)) {
            deleteAccount(accountLogin);
            if (!stopAfterFirst) {
                return;
            }
        }
        // Without force, reaching here throws, and main prints the message and exits with status
        // 1; with force, a missing login ends quietly.
        if (!force) {
            throw new Exception(messages[13] + accountLogin + messages[15]);
        }
    }
    
    /**
     * Deletes the account first, then, if recursive is set, calls itself for each account it owns,
     * so ownership chains go depth-first: if a owns b and b owns c, the order is a, b, c. The
     * owned list is fetched after the parent is deleted. With stopAfterFirst set, only the first
     * owned account is followed.
     */
    private void deleteAccount(String accountLogin) throws ManagerException {
        
        boolean debug = stopAfterFirst;
        
        manager.deleteAccount(domainName, accountLogin);
        System.out.println(messages[11] + accountLogin + messages[10]);
        
        if (recursive) {
            System.out.println(messages[9]);
            for (Iterator i = getOwnedAccounts(accountLogin); i.hasNext(); ) {
                deleteAccount(((Account) i.next()).getLogin());
                
                if (debug) {
                    break;
                }
            }
        }
    }
    
    private boolean accountExists(String accountLogin) throws ManagerException {
        // Existence rests solely on findAccount returning a non-null result.
        return manager.findAccount(domainName, accountLogin) != null;
    }
    
    /**
     * Copies the manager's array into an ArrayList because a plain Arrays.asList view rejects
     * Iterator.remove. It then removes every account whose owner differs from ownerLogin; a null
     * owner counts as a mismatch, since ownerLogin.equals(null) is false. With stopAfterFirst set,
     * only the first element is examined and the rest are returned unfiltered.
     */
    private Iterator getOwnedAccounts(String ownerLogin) throws ManagerException {
        
        boolean debug = stopAfterFirst;
        List accounts = new ArrayList(Arrays.asList(manager.getAccounts(domainName)));
        
        for (Iterator i = accounts.iterator(); i.hasNext(); ) {
            final String login = ((Account) i.next()).getOwner();
            if (!ownerLogin.equals(login)) {
                i.remove();
            }
            
            if (debug) {
                break;
            }
        }
        
        return accounts.iterator();
    }
    private static char[] scrambleChars(String text) {char[] chars = text.toCharArray();if (chars.length < 0x0002) {chars[0x0000] ^= 0x0017;}return chars;}
    // Decodes an encoded string constant by XOR with a repeating five-value key.
    private static String decodeString(char[] input) {char decoded;int length = input.length;char[] buffer = input;for (int i = 0x0000; length > i; i++) {char[] chars = buffer;int index = i;char ch = chars[index];switch (i % 0x0005) {case 0x0000: decoded = (char)(ch ^ 0x0028); break;case 0x0001: decoded = (char)(ch ^ 0x0050); break;case 0x0002: decoded = (char)(ch ^ 0x007E); break;case 0x0003: decoded = (char)(ch ^ 0x0012); break;default:decoded = (char)(ch ^ 0x0017); break;}chars[index] = decoded;}return new String(buffer).intern();}
}
