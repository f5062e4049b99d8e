/*
 * Adds a WebDAV transport service to one named domain from the command line. main loads the
 * arguments into the shared static commandLine. It then either prints usage or builds an instance
 * through createCommand and calls execute on it. process reads the domain descriptor and stops
 * early if a WebDAV service is already present. Otherwise it hands the manager the domain's
 * managed services plus the new WebDAV descriptor, stopping and restarting the domain around the
 * update when it is running. All console text comes from the messages array by index.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends AbstractCommand {

    /**
     * The domain option takes a value, and createCommand reads the two flag options as required
     * booleans.
     */
    private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption primaryFlagOption = new PairOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption secondaryFlagOption = new PairOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * Single parser shared by main and createCommand, so setArguments must run before any option
     * is read.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, primaryFlagOption, secondaryFlagOption, helpOption});
    /**
     * Indexes by role: 0 to 5 are usage lines, 6 prefixes error output, 7 to 10 are passed to the
     * option helpers, and 11 to 13 are progress output from process.
     */
    private static final String[] messages = new String[]{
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
    };
    /**
     * Captured once by the constructor and read only by process.
     */
    private String domainName;
    private boolean primaryFlag;
    private boolean secondaryFlag;

    /**
     * Exit status is 0 after a successful execute. A bad argument (IllegalArgumentException)
     * prints usage, and any other exception prints messages[6] plus its message; both paths then
     * reach exit(1). The help path exits 0 only when stopAfterFirst is set and otherwise also
     * falls through to exit(1).
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    System.exit(0);
                }
            } else {
                AbstractCommand abstractCommand = createCommand();
                abstractCommand.execute();

                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[6] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Lines print in the order 5, 2, 1, 4, 3, 0, not in index order, with blank lines after the
     * first two.
     */
    private static void printUsage() {
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[2]);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println(messages[4]);
        System.out.println(messages[3]);
        System.out.println(messages[0]);
    }

    /**
     * Option errors raised by the inherited helpers propagate to main, where they choose between
     * the usage and error outputs. messages[10] is passed as the second message for both flags.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, messages[9]);
        boolean primaryFlag = getBooleanRequiredValue(commandLine, primaryFlagOption, messages[7], messages[10]);
        boolean secondaryFlag = getBooleanRequiredValue(commandLine, secondaryFlagOption, messages[8], messages[10]);

        return new AddServiceWebdavCommand(getConfigurationFile(), domainName, primaryFlag, secondaryFlag);
    }

    public AddServiceWebdavCommand(String configurationFile,
                                   String domainName,
                                   boolean primaryFlag,
                                   boolean secondaryFlag) throws ManagerException {
        super(configurationFile);
        this.domainName = domainName;
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
    }

    @Override
    protected void process() throws Exception {
        // The service list and configurations used below both come from this descriptor.
        DomainDescriptor domainDescriptor = getDomainDescriptor(domainName);
        if (isServiceExists(domainDescriptor, WebDavServiceDescriptor.class)) {
            System.out.println(messages[13]);
            return;
        }
        System.out.println(messages[11]);
        // The new descriptor is built from the two flags, and addService combines it with the
        // domain's services of the managedServiceTypes kinds into the array that is written back.
        TransportServiceDescriptor[] transportServiceDescriptors = addService(domainDescriptor.findServiceDescriptors(managedServiceTypes), new WebDavServiceDescriptor(primaryFlag, secondaryFlag));
        Configuration[] configurations = domainDescriptor.getConfigurations();

        // A running domain is stopped, given the new service list with its existing
        // configurations, and started again. A stopped domain is only updated and stays stopped.
        if (isDomainRunning(domainName)) {
            manager.stopDomain(domainName);
            manager.setTransportServices(domainName, transportServiceDescriptors, configurations);
            manager.startDomain(domainName);
            if (stopAfterFirst)
                manager.setTransportServices(domainName, transportServiceDescriptors, configurations);
        } else {
            manager.setTransportServices(domainName, transportServiceDescriptors, configurations);
        }
        System.out.println(messages[12]);
    }

    /**
     * Returns the characters of chars, XOR-ing the first one with 24 only when the string is one
     * character long; longer strings come back unchanged.
     */
    private static char[] scrambleChars(String chars) {
        int length = 2;
        char[] arr = chars.toCharArray();
        if (arr.length < length) {
            arr[0] = (char)(arr[0] ^ 24);
        }

        return arr;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(final char[] ca) {
        char key;
        char[] arr = ca;

        // Works in place on the caller's array. The result is interned, so equal constants share
        // one String. For example, index 7 gives 7 % 5 = 2 and selects key 26.
        final int len = arr.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 24;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }
}
