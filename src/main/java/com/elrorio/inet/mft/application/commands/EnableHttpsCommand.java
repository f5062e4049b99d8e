/*
 * Turns on the web service's HTTPS listener with a given address, port and key alias. main parses
 * the static commandLine, prints usage and exits with status 1 on help, and otherwise builds an
 * instance. The port defaults to 443, and an absent key alias becomes an empty string. process
 * fetches the web service descriptor, sets the HTTPS address, port and enabled flag, stores the
 * key returned by the inherited getKey for the alias, and sends the whole descriptor back to the
 * manager. Any exception is printed with a prefix message instead of ending with an exit status.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class EnableHttpsCommand extends AbstractCommand {

    /**
     * Texts are chosen by index only, so reordering entries changes what each println and error
     * line shows.
     */
    private static final String[] messages = {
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
    private static final PairOption addressOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption portOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption keyAliasOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * The one parser that main fills and createCommand reads; each option is queried through its
     * own object, not by its position in this array.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[] {
        addressOption,
        keyAliasOption,
        portOption,
        helpOption
    });
    
    public static void main(String[] args) {

        try {
            // Parsing must happen before the help check and the value lookups.
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }

            createCommand().execute();
        }
        catch (Exception e) {
            // Errors are printed and main returns normally without calling System.exit.
            System.out.println(messages[10] + e.getMessage());
        }
    }

    private static void printUsage() {
        
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[5]);
        System.out.println(messages[8]);
        System.out.println(messages[7]);
    }

    private static AbstractCommand createCommand() throws Exception {
        
        String httpsAddress = getStringValue(commandLine, addressOption, messages[1]);
        // Read as a Long defaulting to 443, then narrowed with intValue, which keeps the low 32
        // bits of larger values.
        int httpsPort = getLongValue(commandLine, portOption, messages[0], new Long(443)).intValue();
        // An unset alias becomes the empty string rather than null, so the constructor and getKey
        // always get a non-null String from here.
        String keyAlias = (commandLine.isSet(keyAliasOption) ? commandLine.getOptionValue(keyAliasOption) : "");
        return new EnableHttpsCommand(getConfigurationFile(), httpsAddress, httpsPort, keyAlias);
    }
    
    
    private final String address;
    private final int port;
    private final String keyAlias;
    
    public EnableHttpsCommand(String configurationFile, String address, int port, String keyAlias)
    throws ManagerException {
      
        // The superclass constructor gets the configuration file and may throw ManagerException
        // before any field is set.
        super(configurationFile);
        this.address = address;
        this.port = port;
        this.keyAlias = keyAlias;
    }

    @Override
    protected void process() throws Exception {
        
        System.out.println(messages[2]);
        // Read-modify-write: the descriptor from the manager is edited in place and then passed
        // back whole, so settings not touched below are preserved as read.
        WebServiceDescriptor descriptor = manager.getWebServiceConfiguration();
        WebConfiguration configuration = descriptor.getConfiguration();
        configuration.setHttpsAddress(address);
        configuration.setHttpsPort(port);
        configuration.setHttpsEnabled(true);
        // The stored value is the result of the inherited getKey for the alias, not the alias text
        // itself; how an empty alias resolves is decided there.
        configuration.setKeyAlias(getKey(keyAlias));
        manager.setWebServiceConfiguration(descriptor);
        System.out.println(messages[3]);
    }
    private static char[] scrambleChars(String text) {char[] chars = text.toCharArray();if (chars.length < 0x0002) {chars[0x0000] ^= 0x0003;}return chars;}
    // Decodes an encoded string constant by XOR with a repeating five-value key.
    private static String decodeString(char[] input) {char decoded;int length = input.length;char[] buffer = input;for (int i = 0x0000; length > i; i++) {char[] cc = buffer;int ci = i;char cch = cc[ci];switch (i % 0x0005) {case 0x0000: decoded = (char)(cch ^ 0x0023); break;case 0x0001: decoded = (char)(cch ^ 0x000A); break;case 0x0002: decoded = (char)(cch ^ 0x0073); break;case 0x0003: decoded = (char)(cch ^ 0x0065); break;default:decoded = (char)(cch ^ 0x0003); break;}cc[ci] = decoded;}return new String(buffer).intern();}
}
