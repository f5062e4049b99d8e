/*
 * Pauses a domain from the command line. main binds the arguments and either prints usage and
 * exits with 1 on the help option, or reads the domain name and runs the command. process prints a
 * message before and after calling the manager's pauseDomain, each formatted with the domain name.
 * main calls System.exit only after help, and argument errors are not caught separately, so they
 * print as ordinary errors.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * This command-line utility allows the user to pause a specified domain.
 *
 */
public class PauseDomainCommand extends AbstractCommand {

    private static final PairOption domainOption  = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption    = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);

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
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[7]);
    }

    private static AbstractCommand createCommand()
        throws Exception {

        // messages[3] is passed to getStringValue for the domain option.
        String domainName = getStringValue(commandLine, domainOption,  messages[3]);

        return new PauseDomainCommand(getConfigurationFile(), domainName);
    }

    public PauseDomainCommand(String configuration, String domainName)
        throws ManagerException {

        super(configuration);

        this.domainName = domainName;
    }

    @Override
    protected void process()
        throws Exception {

        // messages[1] and messages[2] are formats that take the domain name.
        System.out.println(String.format(messages[1], domainName));

        manager.pauseDomain(domainName);

        // Printed only if pauseDomain returns without throwing.
        System.out.println(String.format(messages[2], domainName));
    }

    /**
     * Converts the value to a char array; when the array holds a single char, that char is XORed
     * with 0x17.
     */
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x17;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5, for example index 4 gives the
     * default key 0x17, then returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:  key = 0x23; break;
                case 1:  key = 0x03; break;
                case 2:  key = 0x55; break;
                case 3:  key = 0x7C; break;
                default: key = 0x17; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
