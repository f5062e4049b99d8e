/*
 * Reads options for a domain, listen address, port, root path and an optional key file, then
 * builds a command from them and runs it to add an FTP transport service to that domain. main
 * loads the arguments into the shared static CommandLine, and createCommand turns the option
 * values into constructor arguments. execute from the base class then leads to process, which
 * stops a running domain, writes the enlarged service list through the manager and starts the
 * domain again. Option names and user-facing texts come from decodeString calls that run during
 * class initialization.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceFtpCommand extends AbstractCommand {

    private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("")),
            decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption addressOption = new PairOption(decodeString(scrambleChars("")),
            decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption portOption = new PairOption(decodeString(scrambleChars("")),
            decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption rootOption = new PairOption(decodeString(scrambleChars("")),
            decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption keyOption = new PairOption(decodeString(scrambleChars("")),
            decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")),
            false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[]{
            domainOption,
            addressOption,
            portOption,
            rootOption,
            keyOption,
            helpOption
    });

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);

            // Asking for help prints usage and exits with status 1 before any command is built, so
            // no manager call is made.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(strings[10]
                    + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(strings[8]);
        System.out.println();
        System.out.println(strings[9]);
        System.out.println();
        System.out.println(strings[3]);
        System.out.println(strings[6]);
        System.out.println(strings[4]);
        System.out.println(strings[2]);
        System.out.println(strings[7]);
        System.out.println(strings[5]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, strings[12]);
        String address = getStringValue(commandLine, addressOption, strings[14]);
        // 21 is the well-known FTP control port, passed to the inherited getLongValue with the
        // option. The Long result is narrowed with intValue, so an entered value above
        // Integer.MAX_VALUE would wrap rather than fail here.
        int port = getLongValue(commandLine, portOption, strings[13], new Long(21L)).intValue();
        String rootPath = getStringValue(commandLine, rootOption, strings[11]);
        // Without the key option, the key file is the empty string, and that is what getKey
        // receives in process.
        String keyFile = (commandLine.isSet(keyOption)) ?
                commandLine.getOptionValue(keyOption) : "";

        return new AddServiceFtpCommand(getConfigurationFile(), domainName, address, port, rootPath, keyFile);
    }

    private final String domainName;
    private final String address;
    private final int port;
    private final String rootPath;
    private final String keyFile;

    public AddServiceFtpCommand(String configFile, String domainName, String address, int port, String rootPath,
                                String keyFile) throws ManagerException {
        super(configFile);
        this.domainName = domainName;
        this.address = address;
        this.port = port;
        this.rootPath = rootPath;
        this.keyFile = keyFile;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(strings[1]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domainName);

        // The domain is stopped before its services are replaced and restarted only afterwards. If
        // getKey or setTransportServices throws, the exception propagates and the domain stays
        // stopped.
        boolean isRunning = isDomainRunning(domainName);
        if (isRunning)
            manager.stopDomain(domainName);

        // The new FTP descriptor is added to the domain's current services of the managed types.
        // The resulting array replaces the whole service list, and the domain's existing
        // configurations are passed back unchanged.
        TransportServiceDescriptor[] services = addService(domainDescriptor.findServiceDescriptors(managedServiceTypes),
                new FtpServiceDescriptor(address, port, rootPath, getKey(keyFile)));

        manager.setTransportServices(domainName, services, domainDescriptor.getConfigurations());

        if (isRunning)
            manager.startDomain(domainName);

        System.out.println(strings[0]);
    }

    /**
     * Copies the input into a new char array. When it holds a single char, that char is XORed with
     * 70 here and then with 76 at index 0 in decodeString, which is 10 overall.
     */
    private static char[] scrambleChars(String scrambled) {
        char[] a = scrambled.toCharArray();
        if (a.length < 2)
            a[0] ^= 70;
        return a;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so the five keys repeat
     * every five chars; for example, index 7 gives 7 % 5 = 2 and is XORed with 120. intern makes
     * equal results share one pooled String.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n = a.length; n > i; i++) {
            switch (i % 5) {
                case 0:
                    a[i] ^= 76;
                    break;

                case 3:
                    a[i] ^= 71;
                    break;

                case 1:
                    a[i] ^= 63;
                    break;

                case 2:
                    a[i] ^= 120;
                    break;

                default:
                    a[i] ^= 70;
                    break;
            }
        }
        return new String(a).intern();
    }

    /**
     * Filled in declaration order during class initialization, which finishes before main runs.
     * Every index used by main, printUsage, createCommand and process is therefore ready; the
     * trailing comments give each index.
     */
    private static final String[] strings = new String[]{
            decodeString(scrambleChars("")), // 0
            decodeString(scrambleChars("")), // 1
            decodeString(scrambleChars("")), // 2
            decodeString(scrambleChars("")), // 3
            decodeString(scrambleChars("")), // 4
            decodeString(scrambleChars("")), // 5
            decodeString(scrambleChars("")), // 6
            decodeString(scrambleChars("")), // 7
            decodeString(scrambleChars("")), // 8
            decodeString(scrambleChars("")), // 9
            decodeString(scrambleChars("")), // 10
            decodeString(scrambleChars("")), // 11
            decodeString(scrambleChars("")), // 12
            decodeString(scrambleChars("")), // 13
            decodeString(scrambleChars(""))}; // 14
}
