/*
 * Lists accounts of a domain, shows one user's state, or enables or disables accounts. The static
 * block defines domain, list, user and help options plus a mutually exclusive state option, whose
 * two names are kept in fields so chosen values can be compared with them. createCommand picks one
 * of three shapes, and each yields a UsersCommand holding a domain, an account predicate, an
 * update flag and a target state. process fetches the domain's accounts and filters them lazily,
 * then updates and reports each match or just prints it. The inherited stopAfterFirst flag is read
 * in main, createActionCommand and process.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;

public class UsersCommand extends AbstractCommand {

    private final static Option domainOption;
    private final static Option listOption;
    private final static Option userOption;
    /**
     * These names label the two choices of stateOption. Values from getOptionValue and
     * getStringValue are compared against them.
     */
    private final static String enableOptionName;
    private final static String disableOptionName;
    private final static Option stateOption;
    private final static Option helpOption;
    private final static CommandLine commandLine;

    static {
        enableOptionName = decodeString(scrambleChars(""));
        disableOptionName = decodeString(scrambleChars(""));

        domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")),false, Integer.MAX_VALUE);
        listOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        userOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        // Only one of the two names can be chosen. createListCommand and createActionCommand
        // branch on which one the value equals.
        stateOption = new MutuallyExclusiveOption(new String[]{enableOptionName, disableOptionName}, false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);

        commandLine = new CommandLine(new Option[]{domainOption, listOption, userOption, stateOption, helpOption});
    }

    private final String domainName;
    /**
     * filter selects the accounts that process visits. updateAccounts is true only for commands
     * from createActionCommand. enabledState is null whenever updateAccounts is false, and it is
     * read only on the update path.
     */
    private final UnaryPredicate<Account> filter;
    private final boolean updateAccounts;
    private final Boolean enabledState;

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            // A successful run exits 0. A help request exits 0 only when stopAfterFirst is set;
            // otherwise control falls through to the final exit with status 1.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    System.exit(0);
                }
            } else {
                AbstractCommand usersCommand = createCommand();
                usersCommand.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException shows the usage instead of an error line. Both catch
            // paths end at exit status 1.
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[9]);
        System.out.println();
        // messages[8] is a format, and the CommandLine's string form is inserted as its argument.
        System.out.printf(messages[8], commandLine);
        System.out.println(messages[7]);
        System.out.println();
        System.out.println(messages[15]);
        System.out.println(messages[10]);
        System.out.println(messages[11]);
        System.out.println(messages[13]);
        System.out.println(messages[12]);
        System.out.println(messages[14]);
    }

    private static UsersCommand createCommand() throws IOException, ManagerException {
        // List takes precedence, then a user given without a state, then the action command. For
        // example, list plus user gives a listing, and user plus a state gives an update.
        String domainName = getStringValue(commandLine, domainOption, messages[3]);

        if (commandLine.isSet(listOption)) {
            return createListCommand(domainName);
        }

        if (commandLine.isSet(userOption) && !commandLine.isSet(stateOption)) {
            return createCheckUserStateCommand(domainName);
        }

        return createActionCommand(domainName);
    }

    private static UsersCommand createListCommand(String domainName) throws IOException, ManagerException {
        // The default True filter lists every account. A state value matching neither name keeps
        // that default.
        UnaryPredicate<Account> filter = new UnaryPredicate.True<Account>();
        if (commandLine.isSet(stateOption)) {
            String state = commandLine.getOptionValue(stateOption);
            if (enableOptionName.equals(state)) {
                filter = new EnabledAccountPredicate();
            } else if (disableOptionName.equals(state)) {
                filter = new DisabledAccountPredicate();
            }
        }
        return new UsersCommand(getConfigurationFile(), domainName, filter, false, null);
    }

    private static UsersCommand createCheckUserStateCommand(String domainName) throws IOException, ManagerException {
        // Only the login reaches the predicate. updateAccounts is false and no target state is
        // set.
        String login = commandLine.getOptionValue(userOption);

        UnaryPredicate<Account> filter = new UserStatePredicate(login);

        return new UsersCommand(getConfigurationFile(), domainName, filter, false, null);
    }

    private static UsersCommand createActionCommand(String domainName) throws IOException, ManagerException {
        // When stopAfterFirst is set, the prompt loop below runs once and accepts whatever value
        // getStringValue returns.
        boolean fuzzy = stopAfterFirst;

        final String login = commandLine.getOptionValue(userOption);

        UnaryPredicate<Account> filter;
        // Without a user option the True filter matches every account in the domain, so the update
        // applies to all of them unless stopAfterFirst ends the loop in process.
        if (login != null) {
            filter = new UserLoginPredicate(login);
        } else {
            filter = new UnaryPredicate.True<Account>();
        }

        String state = "";
        do {
            String question;
            if (login != null) {
                // The question is formatted with the login and both option names, so the prompt
                // can name the choices.
                question = String.format(messages[2], login, enableOptionName, disableOptionName);
            } else {
                question = String.format(messages[1], enableOptionName, disableOptionName);
            }

            // The call repeats while the result equals neither name. For example, a value of "yes"
            // causes another request.
            state = getStringValue(commandLine, stateOption, question);

            if (fuzzy) {
                break;
            }

        } while (!state.equals(enableOptionName) && !state.equals(disableOptionName));

        // enabledState is true only when state equals enableOptionName. Any other value, which can
        // arrive here only when fuzzy ends the loop early, yields false.
        return new UsersCommand(getConfigurationFile(), domainName, filter, true, enableOptionName.equals(state));
    }

    public UsersCommand(String configPath, String domainName, UnaryPredicate<Account> filter, boolean updateAccounts, Boolean enabledState) throws ManagerException {
        super(configPath);
        this.domainName = domainName;
        this.filter = filter;
        this.updateAccounts = updateAccounts;
        this.enabledState = enabledState;
    }

    @Override
    protected void process() throws Exception {
        boolean fuzzy = stopAfterFirst;

        // The domain is validated before getAccounts, so a bad name fails before the header line
        // is printed.
        assertValidDomain(domainName);
        // The account array is wrapped as a list and filtered as iteration proceeds. The header
        // below is printed before the loop, so it appears even when no account matches.
        Iterator<Account> iter = FilterIterator.adapt(Arrays.asList(manager.getAccounts(domainName)).iterator(), filter);
        PrintStream out = (System.out);
        out.printf(messages[4], domainName);
        while (iter.hasNext()) {
            Account account = iter.next();
            if (updateAccounts) {
                updateAccount(account, out);
                // With stopAfterFirst set, the updated account is printed and the loop ends after
                // the first match.
                if (fuzzy) {
                    printAccountInfo(account, out);
                }
            } else {
                printAccountInfo(account, out);
            }
            if (fuzzy) {
                break;
            }
        }
    }

    private void updateAccount(Account account, PrintStream out) throws ManagerException {
        // The state is first changed on the local Account, then sent through setAccount. The
        // confirmation prints only after setAccount returns.
        account.setEnabled(enabledState);
        manager.setAccount(domainName, account);
        out.printf(messages[5], account.getLogin());
    }

    private void printAccountInfo(Account account, PrintStream out) {
        // messages[6] is a format taking the login, then the enabled state.
        out.printf(messages[6], account.getLogin(), account.isEnabled());
    }

    private void assertValidDomain(String domainName) throws Exception {
        getDomainDescriptor(domainName);
    }

    /**
     * This array is filled after the static block, in textual order. The block uses only the
     * decoding methods, never this array.
     */
    private final static String[] messages = new String[]{
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars("")))};
    // ############ AUTO-OBFUSCATED STRINGS ###
    private static char[] scrambleChars(String s) {
        // Returns the characters as an array. A one-character literal has its character XORed with
        // 'e' first.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'e');
        }
        return chars;
    }

    private static String decodeString(char[] strObfsArray) {
        // XORs each character in place with the key entry at i % 5, then interns the decoded
        // string.
        final int xorWith[] = {0x54, 0x70, 0x53, 0x7a, 0x65};
        char[] strDeobfsArray = strObfsArray;
        for (int i = 0, len = strDeobfsArray.length; i < len; i++) {
            strDeobfsArray[i] ^= xorWith[i % 5];
        }
        return new String(strDeobfsArray).intern();
    }
}
