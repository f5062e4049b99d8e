/*
 * Command-line tool that replaces the upload, download or combined transfer quota of one domain.
 * main loads the arguments into the shared static commandLine. createCommand turns the option
 * values into Quota objects counted in bytes and milliseconds, and main passes that instance to
 * execute. The process override reads the domain's restriction service descriptors, drops the old
 * quota descriptors, appends the new ones and sends the whole list back through the manager. Every
 * static helper reads commandLine, so setArguments must run before createCommand or quotaSet, and
 * a transfers quota takes precedence over separate upload and download quotas.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand  extends AbstractCommand {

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
            decodeString(scrambleChars(""))
    };

    /**
     * The same static option instances are registered in commandLine below and passed to isSet and
     * getOptionValue, so a new option has to be added in both places.
     */
    private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption uploadsOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption uploadsPeriodOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption downloadsOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption downloadsPeriodOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption transfersOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption transfersPeriodOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parser whose state is filled by setArguments in main and then read by createCommand
     * and quotaSet.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[] {
           domainOption, helpOption, uploadsOption, uploadsPeriodOption, downloadsOption, downloadsPeriodOption, transfersOption, transfersPeriodOption
    });

    /**
     * Amounts are given in megabytes on the command line; 1048576 is 1024 * 1024 bytes.
     */
    private static final int MEGABYTE = 1048576;

    // Default reset period, in days.
    private static final Long DEFAULT_PERIOD = new Long(10);

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which is computed in int but fits well under
     * Integer.MAX_VALUE before widening to long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * The help option prints usage and exits with status 1 before any command is built or the
     * manager is contacted; System.exit ends the JVM, so the catch block is not reached on that
     * path.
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
            // Any failure, including a NumberFormatException from a non-numeric amount, is
            // reported as one printed line and main returns normally, so the process exit status
            // does not reflect the error.
            System.out.println(strings[0] + e.getMessage());
        }
    }

    /**
     * Usage lines are printed in a fixed index order that does not follow the order of the strings
     * table.
     */
    private static void printUsage() {
        System.out.println(strings[20]);
        System.out.println();
        System.out.println(strings[19]);
        System.out.println();
        System.out.println(strings[16]);
        System.out.println(strings[13]);
        System.out.println(strings[21]);
        System.out.println(strings[15]);
        System.out.println(strings[14]);
        System.out.println(strings[17]);
        System.out.println(strings[22]);
        System.out.println(strings[18]);
    }

    /**
     * Builds the command from the parsed options, and the order of the three amount lookups
     * matters because the transfers branch depends on the uploads and downloads results. Example:
     * "uploads 5" with no period gives uploads = 5 and uploadsPeriod = DEFAULT_PERIOD (10).
     * downloads stays null because another quota option is set and this one is not. transfers
     * stays null for the same reason.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, strings[5]);
        Long uploads = null;
        // quotaSet reads the unchanged command line, so it gives the same answer at all three
        // checks; when no amount option was given, each value comes from getLongValue with its
        // prompt text and no default.
        if (!quotaSet()) {
            uploads = getLongValue(commandLine, uploadsOption, strings[1], null);
        } else if (commandLine.isSet(uploadsOption)) {
            // Once any amount option is present, only the options actually given are read, parsed
            // directly with the Long constructor; the others stay null and produce no quota.
            uploads = new Long(commandLine.getOptionValue(uploadsOption));
        }
        Long uploadsPeriod = null;
        // A period is looked up only when an amount exists, falling back to DEFAULT_PERIOD days
        // when none is given.
        if (uploads != null) {
            uploadsPeriod = getLongValue(commandLine, uploadsPeriodOption, strings[4], DEFAULT_PERIOD);
        }
        Long downloads = null;
        if (!quotaSet()) {
            downloads = getLongValue(commandLine, downloadsOption, strings[7], null);
        } else if (commandLine.isSet(downloadsOption)) {
            downloads = new Long(commandLine.getOptionValue(downloadsOption));
        }
        Long downloadsPeriod = null;
        if (downloads != null) {
            downloadsPeriod = getLongValue(commandLine, downloadsPeriodOption, strings[6], DEFAULT_PERIOD);
        }
        Long transfers = null;
        // With nothing on the command line, transfers is requested only if both uploads and
        // downloads came back null, so it is the last fallback.
        if (!quotaSet() && (uploads == null) && (downloads == null)) {
            transfers = getLongValue(commandLine, transfersOption, strings[2], null);
        } else if (commandLine.isSet(transfersOption)) {
            transfers = new Long(commandLine.getOptionValue(transfersOption));
        }
        Long transfersPeriod = null;
        if (transfers != null) {
            transfersPeriod = getLongValue(commandLine, transfersPeriodOption, strings[3], DEFAULT_PERIOD);
        }
        // Amounts are multiplied as long values, so large megabyte counts do not overflow int.
        // Example: uploads 5 with period 2 gives Quota(5 * 1048576 = 5,242,880 bytes, 2 *
        // 86,400,000 = 172,800,000 ms). A null amount yields a null quota, which addNewQuotas
        // skips.
        return new SetDomainQuotaCommand(
                getConfigurationFile(),
                domainName,
                uploads != null ? new Quota(uploads.longValue() * MEGABYTE, uploadsPeriod.longValue() * MILLIS_PER_DAY) : null,
                downloads != null ? new Quota(downloads.longValue() * MEGABYTE, downloadsPeriod.longValue() * MILLIS_PER_DAY) : null,
                transfers != null ? new Quota(transfers.longValue() * MEGABYTE, transfersPeriod.longValue() * MILLIS_PER_DAY) : null
        );
    }

    /**
     * Only the three amount options count; a period option given on its own leaves this false, so
     * the amounts are still taken through getLongValue.
     */
    private static boolean quotaSet() {
        return commandLine.isSet(uploadsOption) || commandLine.isSet(downloadsOption) || commandLine.isSet(transfersOption);
    }

    /**
     * Set once by the constructor; any of the three quotas may be null, meaning that kind of quota
     * is not added.
     */
    private String domainName;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;

    public SetDomainQuotaCommand(
            String configurationFile,
            String domainName,
            Quota uploadsQuota,
            Quota downloadsQuota,
            Quota transfersQuota
    ) throws ManagerException {
        super(configurationFile);
        this.domainName = domainName;
        this.uploadsQuota = uploadsQuota;
        this.downloadsQuota = downloadsQuota;
        this.transfersQuota = transfersQuota;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(strings[12]);
        try {
            // Copied into a LinkedList because the list from Arrays.asList has a fixed size, and
            // the iterator remove and the add calls that follow would throw
            // UnsupportedOperationException on it.
            DomainDescriptor domainDescriptor = getDomainDescriptor(domainName);
            List descriptors = new LinkedList(Arrays.asList(domainDescriptor.findServiceDescriptors(securityServiceTypes)));
            // Removal runs before addition, so the quotas appended next are not themselves
            // removed.
            removeOldQuotas(descriptors);
            addNewQuotas(descriptors);
            // The array sent holds the other descriptors found for the domain as well as the newly
            // added quota descriptors.
            manager.setRestrictionServices(domainName, (ServiceDescriptor[]) descriptors.toArray(new ServiceDescriptor[descriptors.size()]));
            System.out.println(strings[8] + domainName + strings[11]);
        } catch (DomainLookupException e) {
            System.out.println(strings[9] + domainName + strings[10]);
        }
    }

    /**
     * Deletes the upload, download and transfer quota descriptors through the iterator, the only
     * way to remove from the list while walking it without a ConcurrentModificationException; the
     * other descriptors keep their order.
     */
    private void removeOldQuotas(List descriptors) {
        boolean flowFlag = AbstractCommand.flowFlag;
        for (Iterator i = descriptors.iterator(); i.hasNext(); ) {
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor) i.next();
            if ((serviceDescriptor instanceof MaxUploadsServiceDescriptor) ||
                    (serviceDescriptor instanceof MaxDownloadsServiceDescriptor) ||
                    (serviceDescriptor instanceof MaxTransfersServiceDescriptor)) {
                i.remove();
            }
            if (flowFlag) {
                break;
            }
        }
    }

    /**
     * New descriptors are appended to the end of the list. If a transfers quota is present, it is
     * the only one added. Example: transfers 100 together with uploads 5 adds only a
     * MaxTransfersServiceDescriptor, and the uploads quota is dropped.
     */
    private void addNewQuotas(List descriptors) {
        if (transfersQuota != null) {
            descriptors.add(new MaxTransfersServiceDescriptor(
                    transfersQuota.getBytes(),
                    transfersQuota.getResetPeriod()
            ));
        } else {
            if (uploadsQuota != null) {
                descriptors.add(new MaxUploadsServiceDescriptor(
                        uploadsQuota.getBytes(),
                        uploadsQuota.getResetPeriod()
                ));
            }
            if (downloadsQuota != null) {
                descriptors.add(new MaxDownloadsServiceDescriptor(
                        downloadsQuota.getBytes(),
                        downloadsQuota.getResetPeriod()
                ));
            }
        }
    }

    // First step of string decoding: single-character strings get an extra XOR.
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x41;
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
                    key = 77;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        // intern returns the shared pooled instance, so equal decoded texts in this class refer to
        // one String object.
        return new String(chars).intern();
    }

}
