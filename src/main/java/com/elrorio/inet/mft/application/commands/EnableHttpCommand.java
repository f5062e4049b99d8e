/*
 * Turns on the web service's HTTP listener with a given address and port. main parses the static
 * commandLine, prints usage and exits with status 1 when help is set, and otherwise builds an
 * instance from the address option and the port option, which defaults to 80. process does a
 * read-modify-write: it fetches the web service descriptor from the manager, changes the HTTP
 * address, port and enabled flag in its configuration, and hands the whole descriptor back through
 * setWebServiceConfiguration. Exceptions are printed with a prefix message rather than turned into
 * an exit status.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class EnableHttpCommand extends AbstractCommand {

    /**
     * Texts are looked up by index only, so entry order must match the indices used throughout the
     * class.
     */
    private final static String[] messages = {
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
    private static final PairOption addressOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption portOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[] {
        addressOption,
        portOption,
        helpOption
    });

    
    public static void main(String[] args) {
        
        try {
            // Arguments must be set before isSet and the value lookups in createCommand can see
            // them.
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                // Help exits with status 1 before any manager call is made.
                System.exit(1);
            }
            
            createCommand().execute();
        }
        catch (Exception e) {
            // Errors are only printed, and main then returns normally.
            System.out.println(messages[4] + e.getMessage());
        }
    }
    
    private static void printUsage() {
        
        System.out.println(messages[7]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[6]);
        System.out.println(messages[8]);
    }

    private static AbstractCommand createCommand() throws Exception {
        
        String httpAddress = getStringValue(commandLine, addressOption, messages[0]);
        // The port is read as a Long with 80 as the default and narrowed by intValue, which keeps
        // only the low 32 bits; for example, 4294967376 becomes 80.
        int httpPort = getLongValue(commandLine, portOption, messages[1], new Long(80)).intValue();
        return new EnableHttpCommand(getConfigurationFile(), httpAddress, httpPort);
    }
    
    
    private final String address;
    private final int port;
    
    public EnableHttpCommand(String configurationFile, String address, int port) throws ManagerException {
        
        // ManagerException from the superclass constructor stops construction before address and
        // port are stored.
        super(configurationFile);
        this.address = address;
        this.port = port;
    }

    @Override
    protected void process() throws Exception {
        
        System.out.println(messages[2]);
        // The configuration is changed in place on the fetched descriptor and reaches the manager
        // only through setWebServiceConfiguration below, so the fetch must come first.
        WebServiceDescriptor descriptor = manager.getWebServiceConfiguration();
        WebConfiguration configuration = descriptor.getConfiguration();
        configuration.setHttpAddress(address);
        configuration.setHttpPort(port);
        // Only the HTTP address, port and enabled flag are changed; every other setting in the
        // descriptor is sent back exactly as it was read.
        configuration.setHttpEnabled(true);
        manager.setWebServiceConfiguration(descriptor);
        System.out.println(messages[3]);
    }
    private static char[] scrambleChars(String text) {char[] chars = text.toCharArray();if (chars.length < 0x0002) {chars[0x0000] ^= 0x000F;}return chars;}
    // Decodes an encoded string constant by XOR with a repeating five-value key.
    private static String decodeString(char[] input) {char decoded;int length = input.length;char[] buffer = input;for (int i = 0x0000; length > i; i++) {char[] chars = buffer;int index = i;char ch = chars[index];switch (i % 0x0005) {case 0x0000: decoded = (char)(ch ^ 0x006A); break;case 0x0001: decoded = (char)(ch ^ 0x0059); break;case 0x0002: decoded = (char)(ch ^ 0x0070); break;case 0x0003: decoded = (char)(ch ^ 0x0033); break;default:decoded = (char)(ch ^ 0x000F); break;}chars[index] = decoded;}return new String(buffer).intern();}
}
