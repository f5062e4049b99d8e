/*
 * Stops a named domain at once, with no pause and no wait for sessions, unlike
 * ShutdownDomainCommand. One shared static CommandLine holds a domain option and a help option.
 * main parses args, handles help, then builds the command through createCommand and runs execute.
 * process prints a line around manager.stopDomain, so the closing line shows only when the stop
 * call returns without throwing.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StopDomainCommand extends AbstractCommand {

    private static final PairOption domainOption;
    private static final SingleOption helpOption;
    /**
     * Static and shared across the class, so its parsed state is that of the last setArguments
     * call.
     */
    private static final CommandLine commandLine;

    private final String domainName;

    static {
        // The descriptors are built once at class load. messages is filled later, in textual
        // order, so it is not read here.
        domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[] { domainOption, helpOption });
    }

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                // A help request exits with status 1, the same as a failed run would signal to a
                // caller.
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Errors are reported as messages[4] plus the exception message. main then returns
            // without an explicit exit code.
            System.out.println(messages[4] + e.getMessage());
        }
    }

    private static void printUsage() {
        // Usage order is indices 1, 3, 0, 2, with a blank line after 1 and after 3.
        System.out.println(messages[1]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[0]);
        System.out.println(messages[2]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // messages[5] is the text getStringValue receives for the domain value.
        String domainName = getStringValue(commandLine, domainOption, messages[5]);
        return new StopDomainCommand(getConfigurationFile(), domainName);
    }

    public StopDomainCommand(String configPath, String domainName) throws ManagerException {
        super(configPath);
        this.domainName = domainName;
    }

    @Override
    protected void process() throws Exception {
        // messages[7] and [6] frame the name before stopping; [7] and [8] frame it after the stop
        // succeeds.
        System.out.println(messages[7] + domainName + messages[6]);
        manager.stopDomain(domainName);
        System.out.println(messages[7] + domainName + messages[8]);
    }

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
        // 1 first.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }

    private static String decodeString(char[] strObfsArray) {
        // XORs each character in place with key[i % 5], so positions five apart share a key, and
        // interns the string.
        final int xorWith[] = {0x69, 0x7c, 0x3f, 0x73, 0x01};
        char[] strDeobfsArray = strObfsArray;
        for (int i = 0, len = strDeobfsArray.length; i < len; i++) {
            strDeobfsArray[i] ^= xorWith[i % 5];
        }
        return new String(strDeobfsArray).intern();
    }
}
