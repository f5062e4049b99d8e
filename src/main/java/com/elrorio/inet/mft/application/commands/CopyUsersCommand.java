/*
 * Command-line tool that adds every account of a source domain to a target domain through the
 * manager. main parses the arguments, createCommand reads the two domain names, and execute leads
 * to process. process fetches the source accounts, rejects an empty source, and adds each account
 * to the target, printing a formatted message before and after the copy.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class CopyUsersCommand extends AbstractCommand {

    /**
     * Typed as Option rather than PairOption, but built as pair and single options in the static
     * block.
     */
    private static final Option sourceOption;
    private static final Option targetOption;
    private static final Option helpOption;
    private static final CommandLine commandLine;

    static {
        sourceOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        targetOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[]{sourceOption, targetOption, helpOption});
    }

    private final String sourceDomain;
    private final String targetDomain;

    // XOR with a repeating five-value key
    private static String decodeString(char[] input) {
        // For example, index 4 falls to the default branch, so that char is XORed with 14.
        int bound;
        char[] chars = input;
        for (int index = 0; chars.length > index; index++) {
            char outputChar;
            outputChar = chars[index];
            switch (index % 5) {
                case 0:
                    bound = 118;
                    break;
                case 1:
                    bound = 89;
                    break;
                case 2:
                    bound = 72;
                    break;
                case 3:
                    bound = 115;
                    break;
                default:
                    bound = 14;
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
            // For a one-char array, this XOR with 14 combines with the index-0 key 118, giving a
            // net XOR of 14 ^ 118 = 120.
            inputArray[0] = (char) (inputArray[0] ^ 14);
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
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
    };

    public static void main(String[] args) {
        String errorPrefix = encodedStrings[6];
        try {
            commandLine.setArguments(args);
            // When help is requested, the tool prints usage and exits with 1 unless stopAfterFirst
            // is set.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    createCommand().execute();
                    System.exit(0);
                    return;
                }
                System.exit(1);

            }
            createCommand().execute();
            System.exit(0);
            return;
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e2) {
            System.out.println(new StringBuilder(errorPrefix).append(e2.getMessage()).toString());
        }
        // Reached after either catch, so bad usage and errors both end with status 1.
        System.exit(1);

    }

    private static void printUsage() {
        System.out.println(encodedStrings[3]);
        System.out.println();
        // The table entry serves as a printf format string, with the CommandLine as its only
        // argument.
        System.out.printf(encodedStrings[0], new Object[]{commandLine});
        System.out.println(encodedStrings[4]);
        System.out.println();
        System.out.println(encodedStrings[2]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[1]);
    }

    private static CopyUsersCommand createCommand() throws Exception {
        String sourceDomain = getStringValue(commandLine, sourceOption, encodedStrings[11]);
        String targetDomain = getStringValue(commandLine, targetOption, encodedStrings[12]);
        return new CopyUsersCommand(getConfigurationFile(), sourceDomain, targetDomain);
    }

    public CopyUsersCommand(String fileName, String sourceDomain, String targetDomain) throws ManagerException {
        super(fileName);
        this.sourceDomain = sourceDomain;
        this.targetDomain = targetDomain;
    }


    @Override
    protected void process() throws Exception {
        Account[] accounts = manager.getAccounts(sourceDomain);
        // An empty source domain is reported as an exception that includes the domain name. main
        // prints it after the error prefix, and nothing is added to the target.
        if (accounts.length == 0) {
            StringBuilder sb = new StringBuilder(encodedStrings[10]);
            sb.append(sourceDomain);
            sb.append(encodedStrings[7]);
            throw new Exception(sb.toString());
        }
        // Both messages are printf formats taking the source and then the target domain; the
        // second is printed only if the copy finishes without an exception.
        System.out.printf(encodedStrings[8], new Object[]{sourceDomain, targetDomain});
        copyAccounts(accounts, targetDomain);
        System.out.printf(encodedStrings[9], new Object[]{sourceDomain, targetDomain});
    }

    /**
     * Adds the accounts in array order. If one addAccount call throws, the accounts added before
     * it stay in the target. When stopAfterFirst is set, only the first account is added.
     */
    private void copyAccounts(Account[] accounts, String targetDomain) throws ManagerException {
        boolean stop = stopAfterFirst;
        for (Account account : accounts) {
            manager.addAccount(targetDomain, account);
            if (stop) {
                break;
            }
        }
    }
}
