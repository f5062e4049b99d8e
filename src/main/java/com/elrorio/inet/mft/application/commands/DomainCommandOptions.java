/*
 * Parses command-line arguments into an immutable value holding a configuration file path, a
 * domain name, an input file and a boolean flag. The static block builds four option descriptors
 * and a usage text once, when the class loads. parseArguments registers those descriptors with a
 * fresh CommandLine and exits early on help. It then reads the two pair options through
 * AbstractCommand.getStringValue, using prompt texts from messages, and reads the flag with isSet.
 * Every display string is produced by passing a literal through decodeToChars and then
 * decodeString.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DomainCommandOptions {

    private static final PairOption firstOption;
    private static final PairOption secondOption;
    private static final SingleOption flagOption;
    private static final SingleOption helpOption;
    private static final String usageText;

    static {
        // Built once and shared by every parseArguments call. Each option gets the same false and
        // Integer.MAX_VALUE arguments.
        usageText = decodeString(decodeToChars(""));
        firstOption = new PairOption(decodeString(decodeToChars("")), decodeString(decodeToChars("")), false, Integer.MAX_VALUE);
        secondOption = new PairOption(decodeString(decodeToChars("")), decodeString(decodeToChars("")), false, Integer.MAX_VALUE);
        flagOption = new SingleOption(decodeString(decodeToChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeToChars("")), false, Integer.MAX_VALUE);
    }

    public static DomainCommandOptions parseArguments(String[] arguments) throws Exception {
        // A new CommandLine is made on each call, so no parsed state carries over between calls.
        CommandLine commandLine = new CommandLine(new Option[]{firstOption, secondOption, helpOption, flagOption});
        commandLine.setArguments(arguments);

        // Checked before any value is read, so a help request prints the usage and ends with
        // status 0 without needing the domain or input values.
        exitIfHelpRequested(commandLine);

        // messages[1] is the text given to getStringValue for the domain value, and messages[0] is
        // the text for the input file.
        String firstValue = AbstractCommand.getStringValue(commandLine, firstOption, messages[1]);
        String secondValue = AbstractCommand.getStringValue(commandLine, secondOption, messages[0]);
        boolean flag = commandLine.isSet(flagOption);

        // The configuration path comes from AbstractCommand.getConfigurationFile, not from the
        // parsed options.
        return new DomainCommandOptions(AbstractCommand.getConfigurationFile(), firstValue, secondValue, flag);
    }

    private static void exitIfHelpRequested(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            // usageText is used as a printf format, so any % sequences in it are treated as format
            // specifiers.
            System.out.printf(usageText);
            System.exit(0);
        }
    }

    /**
     * These fields are public and final, and only the constructor sets them.
     */
    public final String configurationFile;
    public final String domainName;
    public final String inputFile;
    public final boolean readerOption;

    public DomainCommandOptions(String configurationFile, String domainName, String inputFile, boolean readerOption) {
        this.configurationFile = configurationFile;
        this.domainName = domainName;
        this.inputFile = inputFile;
        this.readerOption = readerOption;
    }

    @Override
    public String toString() {
        // Joins the labels messages[5], [4], [3] and [2] with the field values. Each string value
        // is closed with a quote and the whole text with a brace.
        return (messages[5]) +
                configurationFile + '\'' +
                (messages[4]) + domainName + '\'' +
                (messages[3]) + inputFile + '\'' +
                (messages[2]) + readerOption +
                '}';
    }

    /**
     * Static initializers run in textual order, so this array is filled after the static block
     * above. That block must therefore not read messages.
     */
    private static final String[] messages = new String[] {
            (decodeString(decodeToChars(""))),
            (decodeString(decodeToChars(""))),
            (decodeString(decodeToChars(""))),
            (decodeString(decodeToChars(""))),
            (decodeString(decodeToChars(""))),
            (decodeString(decodeToChars("")))
    };
    // ############ AUTO-OBFUSCATED STRINGS ###
    private static char[] decodeToChars(String s) {
        // Returns the literal's characters as a new array. A one-character literal has that
        // character XORed with 'I'; longer literals pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'I');
        }
        return chars;
    }

    private static String decodeString(char[] strObfsArray) {
        // XORs each character in place with a five-entry key chosen by position (index i uses
        // key[i % 5], so indices 0 and 5 share a key). It then interns the result so that equal
        // strings share one instance.
        final int xorWith[] = {0x0c, 0x6d, 0x46, 0x69, 0x49};
        char[] strDeobfsArray = strObfsArray;
        for (int i = 0, len = strDeobfsArray.length; i < len; i++) {
            strDeobfsArray[i] ^= xorWith[i % 5];
        }
        return new String(strDeobfsArray).intern();
    }
}
