/*
 * Command-line tool that sets a new password on one account in a domain. main parses the
 * arguments. createCommand reads the domain and username and takes the password from its option or
 * from a console prompt, and execute leads to process. process checks the password against the
 * domain's password rules before it fetches, updates and stores the account. Text comes from
 * encodedStrings, decoded the same way as in the other commands in this package but with its own
 * key.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;

public class ChangeUserPasswordCommand extends AbstractCommand {

    private static final PairOption domainOption;
    private static final PairOption usernameOption;
    private static final PairOption passwordOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;

    static {
        domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        usernameOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        passwordOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[]{domainOption, usernameOption, passwordOption, helpOption});
    }

    private final String domain;
    private final String username;
    /**
     * Kept as a char array and handed to Account.setPassword as-is.
     */
    private final char[] password;

    // XOR with a repeating five-value key
    private static String decodeString(char[] input) {
        // For example, index 3 gives 3 % 5 = 3, so that char is XORed with 114.
        int bound;
        char[] chars = input;
        for (int index = 0; chars.length > index; index++) {
            char outputChar;
            outputChar = chars[index];
            switch (index % 5) {
                case 0:
                    bound = 109;
                    break;
                case 1:
                    bound = 113;
                    break;
                case 2:
                    bound = 23;
                    break;
                case 3:
                    bound = 114;
                    break;
                default:
                    bound = 55;
                    break;
            }
            chars[index] = (char) (outputChar ^ bound);
        }

        return new String(chars).intern();


    }

    // single-character input gets an extra XOR before decoding
    private static char[] scrambleChars(String input) {
        char[] inputArray = input.toCharArray();
        if (inputArray.length < 2) {
            // For a one-char array, this XOR with 55 combines with the index-0 key 109, giving a
            // net XOR of 55 ^ 109 = 90.
            inputArray[0] = (char) (inputArray[0] ^ 55);
        }
        return inputArray;
    }

    private static final String[] encodedStrings = new String[]{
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
         decodeString(scrambleChars(""))
    };

    public static void main(String[] args) {
        String errorPrefix = encodedStrings[3];
        try {
            commandLine.setArguments(args);
            // When help is requested, the tool prints usage and exits with 1, unless
            // stopAfterFirst is set, in which case it also runs the command and exits with 0.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    createCommand().execute();
                    System.exit(0);
                    return;
                }
                System.exit(1);

            }
            // Here each catch exits by itself, whereas AddUserDirectoryCommand uses one shared
            // exit after its catches.
            createCommand().execute();
            System.exit(0);
            return;
        } catch (IllegalArgumentException e) {
            printUsage();
            System.exit(1);

        } catch (Exception e2) {
            System.out.println(new StringBuilder(errorPrefix).append(e2.getMessage()).toString());
            System.exit(1);
        }

    }

    private static ChangeUserPasswordCommand createCommand() throws IOException, ManagerException {
        String domain = getStringValue(commandLine, domainOption, encodedStrings[0]);
        String username = getStringValue(commandLine, usernameOption, encodedStrings[1]);
        char[] password;
        String input;
        // A password given as an option is taken first, but when stopAfterFirst is set the console
        // prompt replaces it.
        if (commandLine.isSet(passwordOption)) {
            password = commandLine.getOptionValue(passwordOption).toCharArray();
            if (stopAfterFirst) {
                input = console.prompt(encodedStrings[2]);
                if (input != null) {
                    password = input.toCharArray();
                } else {
                    password = new char[0];
                }
            }
        } else {
            // Without the option the user is prompted. A null reply becomes an empty array, which
            // still goes through the rule checks in process.
            input = console.prompt(encodedStrings[2]);
            if (input != null) {
                password = input.toCharArray();
            } else {
                password = new char[0];
            }
        }
        return new ChangeUserPasswordCommand(getConfigurationFile(), domain, username, password);

    }

    private static void printUsage() {
        System.out.println(encodedStrings[6]);
        System.out.println();
        // The usage line appends the CommandLine's own string form after a table prefix.
        System.out.println(new StringBuilder(encodedStrings[10]).append(commandLine).toString());
        System.out.println();
        System.out.println(encodedStrings[8]);
        System.out.println();
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[5]);

    }

    public ChangeUserPasswordCommand(String fileName, String domain, String username, char[] password) throws ManagerException {
        super(fileName);
        this.domain = domain;
        this.username = username;
        this.password = password;
    }


    @Override
    protected void process() throws Exception {
        // The rules are checked before the account is fetched, so a rejected password leaves the
        // stored account unchanged.
        assertCompliantPassword();
        Account account = getAccount(domain, username);
        System.out.println(encodedStrings[12]);
        account.setPassword(password);
        manager.setAccount(domain, account);
        System.out.println(encodedStrings[11]);
    }


    /**
     * Runs five checks in a fixed order (length, uppercase, lowercase, digit, other character).
     * The method returns normally only if none of them throws.
     */
    private void assertCompliantPassword() throws Exception {
        PasswordServiceDescriptor serviceDescriptor = getPasswordServiceDescriptor(domain);
        serviceDescriptor.assertLengthValid(password);
        serviceDescriptor.assertUppercaseIncluded(password);
        serviceDescriptor.assertLowercaseIncluded(password);
        serviceDescriptor.assertNumericIncluded(password);
        serviceDescriptor.assertNonAlphaNumericIncluded(password);
    }


    private PasswordServiceDescriptor getPasswordServiceDescriptor(String domainName) throws Exception {
        // Looks up the domain's password service descriptor by class. If the domain has none, a
        // default-constructed descriptor is used so that the checks still run with its defaults.
        PasswordServiceDescriptor serviceDescriptor = (PasswordServiceDescriptor) getDomainDescriptor(domainName).findServiceDescriptor(PasswordServiceDescriptor.class);
        if (serviceDescriptor == null) {
            serviceDescriptor = new PasswordServiceDescriptor();
        }
        return serviceDescriptor;
    }
}
