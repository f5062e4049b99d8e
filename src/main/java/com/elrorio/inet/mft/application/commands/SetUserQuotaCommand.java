/*
 * Command-line tool that replaces the upload, download or combined transfer quota of one user
 * account in a domain. main loads the arguments into the shared static commandLine. createCommand
 * turns the option values into Quota objects counted in bytes and milliseconds, and main passes
 * that instance to execute. The process override fetches the account, overwrites its three quota
 * fields and stores the account back through the manager. setArguments must run before
 * createCommand or quotaSet, and a transfers quota replaces separate upload and download quotas.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends AbstractCommand {

    /**
     * Message, prompt and usage texts, looked up by position from main, printUsage, createCommand
     * and process; reordering entries changes which text each call site prints.
     */
    private static final String[] strings = {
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
        decodeString(scrambleChars(""))
    };

    private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption uploadsOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption uploadsPeriodOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption downloadsOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption downloadsPeriodOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption transfersOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption transfersPeriodOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * The username option is the one addition compared with the domain-level options, and it must
     * also appear in the commandLine array below to be recognised.
     */
    private static final PairOption usernameOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parser filled by setArguments in main and read afterwards by createCommand and
     * quotaSet.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{
        domainOption, usernameOption, helpOption, uploadsOption, uploadsPeriodOption, downloadsOption, downloadsPeriodOption, transfersOption, transfersPeriodOption
    });

    /**
     * Amounts are given in megabytes; 1048576 is 1024 * 1024 bytes.
     */
    private static final int MEGABYTE = 1048576;

    // Default reset period, in days.
    private static final Long DEFAULT_PERIOD = new Long(10);

    /**
     * 86,400,000 milliseconds per day, computed in int and well within its range.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * The help option prints usage and exits with status 1 before the manager is created;
     * System.exit ends the JVM, so the catch block is not reached.
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Every failure, such as a non-numeric amount, ends as one printed line, and main
            // returns normally.
            System.out.println(strings[15] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(strings[5]);
        System.out.println();
        System.out.println(strings[4]);
        System.out.println();
        System.out.println(strings[9]);
        System.out.println(strings[10]);
        System.out.println(strings[8]);
        System.out.println(strings[1]);
        System.out.println(strings[3]);
        System.out.println(strings[2]);
        System.out.println(strings[6]);
        System.out.println(strings[0]);
        System.out.println(strings[7]);
    }

    /**
     * The domain name and the username are read before any amount. The amounts then follow the
     * same order as in the domain command: uploads, then downloads, and transfers only as a
     * fallback. Example: with no quota options at all, uploads and downloads are both requested
     * through getLongValue. If both come back null, transfers is requested last.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, strings[18]);
        String username = getStringValue(commandLine, usernameOption, strings[16]);
        Long uploads = null;
        // quotaSet gives the same answer at each check because the command line does not change
        // between them.
        if (!quotaSet()) {
            uploads = getLongValue(commandLine, uploadsOption, strings[23], null);
        } else if (commandLine.isSet(uploadsOption)) {
            // When any amount option is given, missing ones stay null and a given one is parsed
            // directly, so a non-numeric value throws NumberFormatException to main.
            uploads = new Long(commandLine.getOptionValue(uploadsOption));
        }
        Long uploadsPeriod = null;
        if (uploads != null) {
            // Falls back to DEFAULT_PERIOD, 10 days, when no period option is given.
            uploadsPeriod = getLongValue(commandLine, uploadsPeriodOption, strings[20], DEFAULT_PERIOD);
        }
        Long downloads = null;
        if (!quotaSet()) {
            downloads = getLongValue(commandLine, downloadsOption, strings[22], null);
        } else if (commandLine.isSet(downloadsOption)) {
            downloads = new Long(commandLine.getOptionValue(downloadsOption));
        }
        Long downloadsPeriod = null;
        if (downloads != null) {
            downloadsPeriod = getLongValue(commandLine, downloadsPeriodOption, strings[21], DEFAULT_PERIOD);
        }
        Long transfers = null;
        if (!quotaSet() && (uploads == null) && (downloads == null)) {
            transfers = getLongValue(commandLine, transfersOption, strings[17], null);
        } else if (commandLine.isSet(transfersOption)) {
            transfers = new Long(commandLine.getOptionValue(transfersOption));
        }
        Long transfersPeriod = null;
        if (transfers != null) {
            transfersPeriod = getLongValue(commandLine, transfersPeriodOption, strings[19], DEFAULT_PERIOD);
        }
        // Example: transfers 50 with period 1 gives Quota(50 * 1048576 = 52,428,800 bytes,
        // 86,400,000 ms); the multiplications run on long values.
        return new SetUserQuotaCommand(
            getConfigurationFile(),
            domainName,
            username,
            uploads != null ? new Quota(uploads.longValue() * MEGABYTE, uploadsPeriod.longValue() * MILLIS_PER_DAY) : null,
            downloads != null ? new Quota(downloads.longValue() * MEGABYTE, downloadsPeriod.longValue() * MILLIS_PER_DAY) : null,
            transfers != null ? new Quota(transfers.longValue() * MEGABYTE, transfersPeriod.longValue() * MILLIS_PER_DAY) : null
        );
    }

    /**
     * Period options do not count here; only the three amount options decide whether values come
     * straight from the command line.
     */
    private static boolean quotaSet() {
        return commandLine.isSet(uploadsOption) || commandLine.isSet(downloadsOption) || commandLine.isSet(transfersOption);
    }

    private String domainName;
    private String username;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;

    /**
     * The constructor parameters are named uploadQuota and downloadQuota, while the fields are
     * uploadsQuota and downloadsQuota.
     */
    public SetUserQuotaCommand(
    String configurationFile,
        String domainName,
        String username,
        Quota uploadQuota,
        Quota downloadQuota,
        Quota transfersQuota
    ) throws ManagerException {
        super(configurationFile);
        this.domainName = domainName;
        this.username = username;
        this.uploadsQuota = uploadQuota;
        this.downloadsQuota = downloadQuota;
        this.transfersQuota = transfersQuota;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(strings[14]);
        try {
            // getAccount is given the domain and the username; an account that cannot be found is
            // handled by the AccountLookupException branch below.
            Account account = getAccount(domainName, username);
            setQuotas(account);
            // The modified account object is written back under the same domain, so the quota
            // changes take effect only through this call.
            manager.setAccount(domainName, account);
            System.out.println(strings[11] + username + strings[12]);
        } catch (AccountLookupException e) {
            System.out.println(strings[11] + username + strings[13]);
        }
    }

    /**
     * Writes all three quota fields, so none of the account's old quota values are kept. When
     * transfers is set, the upload and download quotas are cleared. Otherwise transfers is
     * cleared, and the uploads and downloads fields take the new values, where null clears that
     * quota. Example: only uploads 5 given leaves downloads and transfers null on the account.
     */
    private void setQuotas(Account account) {
        if (transfersQuota != null) {
            account.setTransfersQuota(transfersQuota);
            account.setUploadsQuota(null);
            account.setDownloadsQuota(null);
            if (!AbstractCommand.flowFlag) {
                return;
            }
        }
        account.setTransfersQuota(null);
        account.setUploadsQuota(uploadsQuota);
        account.setDownloadsQuota(downloadsQuota);
    }

    // First step of string decoding: single-character strings get an extra XOR.
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Second step of string decoding: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(chars).intern();
    }

}
