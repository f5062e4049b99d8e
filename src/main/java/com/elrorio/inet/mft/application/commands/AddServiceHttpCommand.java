/*
 * Parses a domain name and two required boolean options, then builds a command and runs it to add
 * an HTTP transport service to that domain unless one is already there. main loads the shared
 * CommandLine, and createCommand reads the values into the constructor. execute from the base
 * class then leads to process, which writes the enlarged service list through the manager,
 * stopping and restarting the domain around the write when it is running. main ends with an
 * explicit exit status: 0 after a completed run, 1 on every other path.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceHttpCommand extends AbstractCommand {

    private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("")),
            decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption enabledOption = new PairOption(decodeString(scrambleChars("")),
            false, Integer.MAX_VALUE);
    private static final PairOption secureOption = new PairOption(decodeString(scrambleChars("")),
            false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")),
            false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[]{
            domainOption,
            enabledOption,
            secureOption,
            helpOption
    });

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);

            // Help prints usage and, unless the inherited stopAfterFirst flag is set, falls
            // through to exit with status 1. With the flag set, the command is also built and run,
            // and the exit status is 0.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (AbstractCommand.stopAfterFirst) {
                    AbstractCommand command = createCommand();
                    command.execute();
                    System.exit(0);
                }
            } else {
                AbstractCommand command = createCommand();
                command.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(strings[10]
                    + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(strings[4]);
        System.out.println();
        System.out.println(strings[3]);
        System.out.println();
        System.out.println(strings[1]);
        System.out.println(strings[5]);
        System.out.println(strings[0]);
        System.out.println(strings[2]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, strings[8]);
        // Both flags are required. Each read passes its own text plus one text shared by both
        // reads to the inherited helper.
        boolean enabled = getBooleanRequiredValue(commandLine, enabledOption, strings[9],
                strings[7]);
        boolean secure = getBooleanRequiredValue(commandLine, secureOption, strings[6],
                strings[7]);

        return new AddServiceHttpCommand(getConfigurationFile(), domainName, enabled, secure);
    }

    private String domainName;
    private boolean enabled;
    private boolean secure;

    public AddServiceHttpCommand(String configFile, String domainName, boolean enabled, boolean secure)
            throws ManagerException {
        super(configFile);
        this.domainName = domainName;
        this.enabled = enabled;
        this.secure = secure;
    }

    @Override
    protected void process() throws Exception {
        DomainDescriptor domainDescriptor = getDomainDescriptor(domainName);
        // If the domain already has an HTTP service, a notice is printed and process returns
        // before the domain is touched, so repeating the command adds no second service.
        if (isServiceExists(domainDescriptor, HttpServiceDescriptor.class)) {
            System.out.println(strings[13]);
            return;
        }

        System.out.println(strings[12]);

        // The new descriptor joins the domain's current services of the managed types. The
        // configurations are read once and reused for every write below.
        TransportServiceDescriptor[] descriptors =
                addService(domainDescriptor.findServiceDescriptors(managedServiceTypes),
                        new HttpServiceDescriptor(enabled, secure));

        Configuration[] configurations = domainDescriptor.getConfigurations();
        // Services are replaced only on a stopped domain. A running one is stopped, updated and
        // started again, while a stopped one is updated and left stopped.
        if (isDomainRunning(domainName)) {
            manager.stopDomain(domainName);
            manager.setTransportServices(domainName, descriptors, configurations);
            manager.startDomain(domainName);

            // With stopAfterFirst set, the same services and configurations are written once more
            // after the restart.
            if (AbstractCommand.stopAfterFirst)
                manager.setTransportServices(domainName, descriptors, configurations);
        } else {
            manager.setTransportServices(domainName, descriptors, configurations);
        }

        System.out.println(strings[11]);
    }

    /**
     * A single-char input is XORed with 91 here and then with 59 at index 0 in decodeString, which
     * is 96 overall.
     */
    private static char[] scrambleChars(String scrambled) {
        char[] a = scrambled.toCharArray();
        if (a.length < 2)
            a[0] ^= 91;
        return a;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by index modulo 5; for example,
     * index 8 gives 8 % 5 = 3 and uses 106. Interning lets equal results share one pooled String.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n = a.length; n > i; i++) {
            switch (i % 5) {
                case 3:
                    a[i] ^= 106;
                    break;

                case 0:
                    a[i] ^= 59;
                    break;

                case 1:
                    a[i] ^= 6;
                    break;

                case 2:
                    a[i] ^= 66;
                    break;

                default:
                    a[i] ^= 91;
                    break;
            }
        }
        return new String(a).intern();
    }

    /**
     * Built during class initialization, so every index is ready before main runs.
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
            decodeString(scrambleChars(""))}; // 13
}
