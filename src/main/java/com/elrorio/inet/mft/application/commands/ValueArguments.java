/*
 * Turns command-line arguments into a ValueArguments holding the configuration file path and one
 * string value. parse registers the value and help options, prints help and exits the process if
 * the help option is present, and otherwise reads the value through
 * AbstractCommand.getStringValue. The configuration path comes from
 * AbstractCommand.getConfigurationFile and not from these arguments. The options and messages are
 * built once in the static initializer.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class ValueArguments {

    private static final PairOption valueOption;
    private static final SingleOption helpOption;
    private static final String helpMessage;

    public final String configFile;
    public final String value;

    /**
     * Index 0 is passed when reading the value, and indices 1 and 2 label the fields in toString.
     */
    private static final String[] messages;

    static {
        helpMessage = decodeString(decodeChars(""));
        messages = new String[]{
                decodeString(decodeChars(""))
                , decodeString(decodeChars(""))
                , decodeString(decodeChars(""))
        };

        valueOption = new PairOption(decodeString(decodeChars(""))
                , decodeString(decodeChars(""))
                , false
                , Integer.MAX_VALUE
        );
        helpOption = new SingleOption(decodeString(decodeChars(""))
                , false
                , Integer.MAX_VALUE
        );
    }

    public static ValueArguments parse(String[] arguments) throws Exception {

        CommandLine commandLine = new CommandLine(new Option[] {valueOption, helpOption});
        commandLine.setArguments(arguments);
        // Runs after setArguments so that isSet sees the parsed arguments. When help is set,
        // System.exit(0) ends the JVM and parse never returns.
        printHelpIfSet(commandLine);

        String value = AbstractCommand.getStringValue(commandLine, valueOption, messages[0]);
        String config = AbstractCommand.getConfigurationFile();

        return new ValueArguments(config, value);
    }

    private static void printHelpIfSet(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            System.out.printf(helpMessage);
            System.exit(0);
        }
    }

    public ValueArguments(String configFile, String value) {
        this.configFile = configFile;
        this.value = value;
    }

    @Override
    public String toString() {
        // Each field follows its label and ends with a single quote, and the text ends with a
        // brace; null fields print as "null".
        return new StringBuilder()
                .append(messages[1])
                .append(configFile)
                .append('\'')
                .append(messages[2])
                .append(value)
                .append('\'')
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

            chars[0] ^= 2 + 8 + 16;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {

        // Changes the given array in place, and interning the result lets equal text share one
        // instance.
        for(int i = 0, l = chars.length; l > i; i++) {

            chars[i] ^= (
                          i % 5 == 4 ? 2 + 8 + 16 :
                          i % 5 == 3 ? 1 + 2 + 8 + 16 + 32 :
                          i % 5 == 2 ? 8 + 16 + 32 :
                          i % 5 == 1 ? 2 + 4 + 8 + 64 :
                                       16
                         );
        }

        return new String(chars).intern();
    }
}
