/*
 * Turns command-line arguments into a ConfigFileArguments for commands that need only the
 * configuration file. The single help option prints the help text and exits the process. Otherwise
 * the path comes from AbstractCommand.getConfigurationFile and not from the arguments, so parse
 * only checks for help. The option and text are built once in the static initializer.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.SingleOption;

public class ConfigFileArguments {

    private static final SingleOption helpOption;
    private static final String helpMessage;

    public final String configFile;

    private static final String usageText;

    static {
        usageText = decodeString(decodeChars(""));

        helpMessage = decodeString(decodeChars(""));
        helpOption = new SingleOption(decodeString(decodeChars(""))
                , false
                , Integer.MAX_VALUE
        );
    }

    public static ConfigFileArguments parse(String[] arguments) throws Exception {
        
        // setArguments must come before the help check so that isSet sees the parsed arguments.
        CommandLine commandLine = new CommandLine(new Option[] {helpOption});
        commandLine.setArguments(arguments);
        printHelpIfSet(commandLine);

        String config = AbstractCommand.getConfigurationFile();
        
        return new ConfigFileArguments(config);
    }
    
    /**
     * System.exit(0) ends the JVM, so parse never returns once help is requested.
     */
    private static void printHelpIfSet(CommandLine commandLine) {
        if (commandLine.isSet(helpOption)) {
            System.out.printf(helpMessage);
            System.exit(0);
        }
    }

    public ConfigFileArguments(String configFile) {

        this.configFile = configFile;
    }

    @Override
    public String toString() {
        // The configuration path follows usageText and is closed by a single quote and a brace; a
        // null path prints as "null".
        return new StringBuilder()
                .append(usageText)
                .append(configFile)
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
            chars[0] ^= 1 + 4 + 16 + 64;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {

        // Changes the given array in place, and interning the result lets equal text share one
        // instance.
        for(int i = 0, l = chars.length; l > i; i++) {

            chars[i] ^= (
                          i % 5 == 4 ? 1 + 4 + 16 + 64 :
                          i % 5 == 3 ? 2 + 4 + 8 + 64 :
                          i % 5 == 2 ? 1 + 16 :
                          i % 5 == 1 ? 1 + 16 + 64 :
                                       2 + 4 + 8 + 64
                         );
        }

        return new String(chars).intern();
    }
}
