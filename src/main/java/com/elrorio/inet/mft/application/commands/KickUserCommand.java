/*
 * Disconnects one user of a domain from the command line. main binds the arguments, and prints
 * usage on the help option or on an IllegalArgumentException. Otherwise it reads the domain and
 * user names and runs the command. process confirms through the manager that the account exists,
 * asks the manager to kick the user, then prints a confirmation with the user name. The exit code
 * is 0 only after a successful run, and 1 otherwise.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * This command-line utility allows the user to disconnect the specified user
 * of the specified domain.
 *
 */
public class KickUserCommand extends AbstractCommand {

    private static final Option domainOption    = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final Option userOption      = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final Option helpOption      = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parser; setArguments in main must come before createCommand reads the options.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, userOption, helpOption});

    private final String domainName;
    private final String userName;

    private static final String[] messages = new String [] {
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
        try {
            commandLine.setArguments(args);

            if (commandLine.isSet(helpOption)) {
                printUsage();
                // Unless stopAfterFirst is set, help exits here with 1 and no command runs.
                if (!stopAfterFirst) System.exit(1);
            }

            createCommand().execute();
            System.exit(0);
        } catch (IllegalArgumentException ignored) {
            printUsage();
        } catch (Exception e) {
            // Other failures, including the unknown-account check in process, are printed after
            // messages[7].
            System.out.println(messages[7] + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[2]);
        System.out.println(messages[3]);
        System.out.println(messages[4]);
    }

    private static KickUserCommand createCommand()
        throws Exception {

        // Both names are read before the command is built; each read gets its own message text for
        // getStringValue.
        String domainName = getStringValue(commandLine, domainOption,     messages[9]);
        String userName   = getStringValue(commandLine, userOption,       messages[8]);

        return new KickUserCommand(getConfigurationFile(), domainName, userName);
    }

    public KickUserCommand(String configuration, String domainName, String userName)
        throws ManagerException {

        super(configuration);

        this.domainName = domainName;
        this.userName   = userName;
    }

    @Override
    protected void process()
        throws Exception {

        // An unknown user stops the command with messages[0] before kickUser is called.
        if (manager.findAccount(domainName, userName) == null)
            throw new Exception(messages[0]);

        manager.kickUser(domainName, userName, false);

        // messages[1] is a format string that takes the user name.
        System.out.printf(messages[1], userName);
    }

    /**
     * Converts the value to a char array; when the array holds a single char, that char is XORed
     * with 0x03.
     */
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x03;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5, for example index 3 gives key
     * 0x47, then returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:  key = 0x5E; break;
                case 1:  key = 0x46; break;
                case 2:  key = 0x28; break;
                case 3:  key = 0x47; break;
                default: key = 0x03; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
