/*
 * Starts a named domain from the command line. The static block builds a domain option and a help
 * option and registers both with one shared CommandLine. main feeds args into it and prints the
 * usage and exits on help. Otherwise createCommand reads the domain name, pairs it with
 * AbstractCommand's configuration path, and calls execute. process prints a line before and after
 * manager.startDomain, so the second line appears only if the start call returns without throwing.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StartDomainCommand extends AbstractCommand {

    private static final PairOption domainOption;
    private static final SingleOption helpOption;
    /**
     * Static and shared, so it holds the state of the last setArguments call; main is the only
     * caller here.
     */
    private static final CommandLine commandLine;

    static {
        domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[] { domainOption, helpOption });
    }

    private final String domainName;

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                // A help request ends the process with status 1, so callers see it as a non-zero
                // exit.
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Any failure, from parsing or from the manager, is printed as messages[0] plus the
            // exception message, and main then returns normally.
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        // Usage lines are printed in index order 8, 7, 5, 6, with a blank line after 8 and after
        // 7.
        System.out.println(messages[8]);
        System.out.println();
        System.out.println(messages[7]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[6]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // messages[1] is the text given to getStringValue for the domain value.
        String domainName = getStringValue(commandLine, domainOption, messages[1]);
        return new StartDomainCommand(getConfigurationFile(), domainName);
    }

    public StartDomainCommand(String configPath, String domainName) throws ManagerException {
        super(configPath);
        this.domainName = domainName;
    }

    @Override
    protected void process() throws Exception {
        // messages[3] and [4] frame the name before the start call; [3] and [2] frame it after the
        // call.
        System.out.println(messages[3] + domainName + messages[4]);
        manager.startDomain(domainName);
        System.out.println(messages[3] + domainName + messages[2]);
    }

    /**
     * Filled after the static block in textual order. The block calls only the decoding methods
     * and does not read this array.
     */
    private static final String[] messages = new String[] {
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars(""))),
        (decodeString(scrambleChars("")))
    };
    // ############ AUTO-OBFUSCATED STRINGS ###
    private static char[] scrambleChars(String s) {
        // Returns the characters as an array. A one-character literal has its character XORed with
        // 'l' first.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'l');
        }
        return chars;
    }

    private static String decodeString(char[] strObfsArray) {
        // XORs each character in place with the key entry at i % 5, then interns the result.
        final int xorWith[] = {0x31, 0x37, 0x11, 0x2d, 0x6c};
        char[] strDeobfsArray = strObfsArray;
        for (int i = 0, len = strDeobfsArray.length; i < len; i++) {
            strDeobfsArray[i] ^= xorWith[i % 5];
        }
        return new String(strDeobfsArray).intern();
    }
}
