/*
 * Resumes a paused domain from the command line. main binds the arguments and either prints usage
 * and exits with 1 on the help option, or reads the domain name and runs the command. process
 * prints a message before and after calling the manager's resumeDomain, each formatted with the
 * domain name. main calls System.exit only after help, and argument errors are not caught
 * separately, so they print as ordinary errors.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * This command-line utility allows the user to resume a specified domain.
 */
public class ResumeDomainCommand extends AbstractCommand {

    private static final PairOption domainOption    = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption      = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parser; setArguments in main must come before createCommand reads the domain option.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, helpOption});

    private final String domainName;

    private static final String[] messages = new String [] {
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
                // Help always exits here, before any command is built.
                System.exit(1);
            }

            createCommand().execute();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[1]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println(messages[2]);
    }

    private static AbstractCommand createCommand()
        throws Exception {

        // messages[7] is passed to getStringValue for the domain option.
        String domainName = getStringValue(commandLine, domainOption,  messages[7]);

        return new ResumeDomainCommand(getConfigurationFile(), domainName);
    }

    public ResumeDomainCommand(String configuration, String domainName)
        throws ManagerException {

        super(configuration);

        this.domainName = domainName;
    }

    @Override
    protected void process()
        throws Exception {

        // messages[6] and messages[5] are formats that take the domain name.
        System.out.println(String.format(messages[6], domainName));

        manager.resumeDomain(domainName);

        // Printed only if resumeDomain returns without throwing.
        System.out.println(String.format(messages[5], domainName));
    }

    /**
     * Converts the value to a char array; when the array holds a single char, that char is XORed
     * with 0x65.
     */
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x65;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5, for example index 5 gives 5 % 5
     * = 0 and key 0x73, then returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:  key = 0x73; break;
                case 1:  key = 0x40; break;
                case 2:  key = 0x2B; break;
                case 3:  key = 0x34; break;
                default: key = 0x65; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
