/*
 * Turns command-line arguments into an immutable CommandOptions holding the configuration file
 * path, two string values, an optional third value and a force flag. parse registers the five
 * static options on a CommandLine, prints help and exits the process if the help option is
 * present, and reads the values otherwise. The configuration path comes from
 * AbstractCommand.getConfigurationFile and not from these arguments. The option definitions and
 * the message text are built once in the static initializer.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.AbstractEvent;

public class CommandOptions {

    private static final PairOption helpText;
    private static final PairOption sourceOption;
    private static final PairOption targetOption;
    private static final SingleOption forceOption;

    private static final SingleOption helpOption;
    private static final String helpMessage;

    public final String configFile;
    public final String sourceValue;
    public final String targetValue;
    public final String optionalValue;
    public final boolean forced;

    /**
     * Labels and prompts: indices 0 to 4 label fields in toString, and indices 5 and 6 are passed
     * when reading the target and source values.
     */
    private static final String[] messages;

    static {
        helpMessage = decodeString(decodeChars(""));
        messages = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        helpText = new PairOption(decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                false,
                Integer.MAX_VALUE);
        sourceOption = new PairOption(decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                false,
                Integer.MAX_VALUE);
        targetOption = new PairOption(decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                false,
                Integer.MAX_VALUE);
        forceOption = new SingleOption(decodeString(decodeChars("")),
                false,
                Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(decodeChars("")),
                false,
                Integer.MAX_VALUE);
    }

    public static CommandOptions parse(String[] arguments) throws Exception {
        // Saves the flag's value on entry, so the toggle at the end of parse is based on that
        // value.
        boolean storeFlipped = AbstractCommand.stopAfterFirst;

        CommandLine commandLine = new CommandLine(new Option[] {helpText, sourceOption, targetOption, forceOption, helpOption});
        commandLine.setArguments(arguments);
        // printHelpIfSet must run after setArguments so that isSet sees the parsed arguments.
        printHelpIfSet(commandLine);

        // The source value comes from the option held in helpText and the target from
        // sourceOption, each read through AbstractCommand.getStringValue with its own message.
        String source = AbstractCommand.getStringValue(commandLine, helpText, messages[6]);
        String target = AbstractCommand.getStringValue(commandLine, sourceOption, messages[5]);
        // The optional value stays null when its option is absent, and hasOptionalValue reports
        // exactly that case.
        String optional = commandLine.isSet(targetOption) ? commandLine.getOptionValue(targetOption) : null;
        boolean forced = commandLine.isSet(forceOption);
        String config = AbstractCommand.getConfigurationFile();

        CommandOptions commandOptions;
        commandOptions = new CommandOptions(config, source, target, optional, forced);

        // When AbstractEvent.flipped is set, stopAfterFirst is set to the inverse of its value on
        // entry, which changes how the line readers handle bad input afterwards.
        if (AbstractEvent.flipped) {
            AbstractCommand.stopAfterFirst = !storeFlipped;
        }

        return commandOptions;
    }

    /**
     * System.exit(0) ends the JVM, so with help requested nothing after this call in parse runs
     * and no CommandOptions is returned.
     */
    private static void printHelpIfSet(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            System.out.printf(helpMessage);
            System.exit(0);
        }
    }

    public CommandOptions(String configFile, String sourceValue, String targetValue, String optionalValue, boolean forced) {

        this.configFile = configFile;
        this.sourceValue = sourceValue;
        this.targetValue = targetValue;
        this.optionalValue = optionalValue;
        this.forced = forced;
    }

    public boolean hasOptionalValue() {
        return optionalValue != null;
    }

    @Override
    public String toString() {
        // Each field follows a label from messages and ends with a single quote, and the text ends
        // with a brace. A null field prints as "null".
        return new StringBuilder()
                .append(messages[1])
                .append(configFile)
                .append('\'')
                .append(messages[4])
                .append(sourceValue)
                .append('\'')
                .append(messages[3])
                .append(targetValue)
                .append('\'')
                .append(messages[0])
                .append(optionalValue)
                .append('\'')
                .append(messages[2])
                .append(forced)
                .append('}')
                .toString();
    }

    /**
     * Returns the argument's characters; a one-character argument also has its first character
     * XORed with a fixed mask.
     */
    private static char[] decodeChars(String custom) {

        char[] chars = custom.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 1 + 2;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {

        // Changes the given array in place, and the interned result lets equal text share one
        // instance.
        for(int i = 0, l = chars.length; l > i; i++) {

            chars[i] ^= (
                          i % 5 == 4 ? 1 + 2 :
                          i % 5 == 3 ? 2 + 4 + 8 :
                                       i % 5 == 2 ? 1 + 2 + 4 + 8 :
                                                    i % 5 == 1 ? 4 + 16 :
                                                                 32 + 8 + 4
                         );
        }

        return new String(chars).intern();
    }
}
