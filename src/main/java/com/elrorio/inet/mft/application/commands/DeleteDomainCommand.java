/*
 * Command-line tool that deletes one domain through the manager. main parses the arguments, prints
 * usage and exits with 1 when help is requested, and otherwise builds and executes the command.
 * process prints a message that names the domain before and after the delete call.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand {

    private static final PairOption domainOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;

    static {
        domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[]{domainOption, helpOption});
    }

    /**
     * The domain to delete, set once by the constructor.
     */
    private final String domain;

    // XOR with a repeating five-value key
    private static String decodeString(char[] input) {
        // For example, index 1 gives 1 % 5 = 1, so that char is XORed with 96.
        int bound;
        char[] chars = input;
        for (int index = 0; chars.length > index; index++) {
            char outputChar;
            outputChar = chars[index];
            switch (index % 5) {
                case 0:
                    bound = 75;
                    break;
                case 1:
                    bound = 96;
                    break;
                case 2:
                    bound = 113;
                    break;
                case 3:
                    bound = 32;
                    break;
                default:
                    bound = 92;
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
            // For a one-char array, this XOR with 92 combines with the index-0 key 75, giving a
            // net XOR of 92 ^ 75 = 23.
            inputArray[0] = (char) (inputArray[0] ^ 92);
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
    };

    public static void main(String[] args) {
        // Unlike the other commands, this main does not call System.exit on success or error.
        // Every exception, including IllegalArgumentException, goes to the single catch, which
        // prints the prefixed message rather than usage.
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                // Exits before createCommand, so asking for help never deletes anything.
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(new StringBuilder(encodedStrings[4]).append(e.getMessage()).toString());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[8]);
        System.out.println();
        System.out.println(encodedStrings[5]);
        System.out.println();
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[6]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(commandLine, domainOption, encodedStrings[0]);
        return new DeleteDomainCommand(getConfigurationFile(), domain);
    }

    public DeleteDomainCommand(String fileName, String domain) throws ManagerException {
        super(fileName);
        this.domain = domain;
    }


    @Override
    protected void process() throws Exception {
        // The first message is printed before deleteDomain and the second only after it returns,
        // so a failure shows the first line followed by the prefixed error from main.
        System.out.println(new StringBuilder(encodedStrings[3]).append(domain).append(encodedStrings[2]).toString());
        manager.deleteDomain(domain);
        System.out.println(new StringBuilder(encodedStrings[3]).append(domain).append(encodedStrings[1]).toString());
    }
}
