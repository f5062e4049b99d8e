/*
 * Deletes one named group from a domain through the manager, driven by command-line options. main
 * parses the arguments into the shared static commandLine. When help is set, it prints usage and
 * exits with status 1. Otherwise it builds an instance from the domain and group option values
 * plus the configuration file and calls the inherited execute. process checks the group name
 * against the domain's group list before asking the manager to delete it, and reports the outcome
 * on standard output. Any exception from parsing, construction or execution is caught in main and
 * printed with its message.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand {

    /**
     * Texts are picked only by array position, so inserting or reordering entries changes what
     * every println below prints.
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
        decodeString(scrambleChars("")),
        decodeString(scrambleChars("")),
    };

    private final static PairOption domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private final static PairOption groupOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private final static SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * Groups the three options that main and createCommand query on this single static parser.
     */
    private final static CommandLine commandLine = new CommandLine(new Option[] {
        domainOption,
        groupOption,
        helpOption
    });
    
    
    public static void main(String[] args) {
        
        try {
            // setArguments has to run before isSet or any getStringValue call, because those read
            // the parsed arguments.
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                // Help ends the process with status 1 without building or running the command.
                System.exit(1);
            }
            
            createCommand().execute();
        }
        catch (Exception e) {
            // Failures are only printed with a prefix message; main then returns normally rather
            // than calling System.exit.
            System.out.println(messages[11] + e.getMessage());
        }
    }
    
    private static void printUsage() {
        
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[6]);
        System.out.println(messages[2]);
    }

    /**
     * Both values come from the inherited getStringValue, each with its own message argument, and
     * the configuration file comes from getConfigurationFile.
     */
    private static AbstractCommand createCommand() throws Exception {
        
        String domainName = getStringValue(commandLine, domainOption, messages[0]);
        String groupName = getStringValue(commandLine, groupOption, messages[1]);
        return new DeleteGroupCommand(getConfigurationFile(), domainName, groupName);
    }
    
    
    private final String domainName;
    private final String groupName;
    
    public DeleteGroupCommand(String configurationFile, String domainName, String groupName) throws ManagerException {
        
        // The superclass constructor gets the configuration file and may throw ManagerException
        // before either name field is assigned.
        super(configurationFile);
        this.domainName = domainName;
        this.groupName = groupName;
    }

    @Override
    protected void process() throws Exception {
        
        System.out.println(messages[10]);
        
        // The manager delete call is made only when groupExists finds the name; otherwise only the
        // line below runs.
        if (groupExists()) {
            manager.deleteGroup(domainName, groupName);
            System.out.println(messages[7] + groupName + messages[8]);
            // With stopAfterFirst false the method returns after the success line; with it true,
            // control also falls through to the final println.
            if (!stopAfterFirst) {
                return;
            }
        }
        System.out.println(messages[7] + groupName + messages[9]);
    }
    
    /**
     * A linear scan over the domain's groups using case-sensitive String.equals; for groups a, b
     * and a target of b it returns true on the second element. When stopAfterFirst is set, the
     * loop breaks after the first mismatch, so only the first group is compared.
     */
    private boolean groupExists() throws Exception {
        
        boolean debug = stopAfterFirst;
        
        Group[] groups = manager.getGroups(domainName);
        for (int i = 0; i < groups.length; ++i) {
            if (groups[i].getName().equals(groupName)) {
                return true;
            }
            
            if (debug) {
                break;
            }
        }
        
        return false;
    }
    private static char[] scrambleChars(String text) {char[] chars = text.toCharArray();if (chars.length < 0x0002) {chars[0x0000] ^= 0x0031;}return chars;}
    // Decodes an encoded string constant by XOR with a repeating five-value key.
    private static String decodeString(char[] input) {char decoded;int length = input.length;char[] buffer = input;for (int i = 0x0000; length > i; i++) {char[] chars = buffer;int index = i;char ch = chars[index];switch (i % 0x0005) {case 0x0000: decoded = (char)(ch ^ 0x002A); break;case 0x0001: decoded = (char)(ch ^ 0x0032); break;case 0x0002: decoded = (char)(ch ^ 0x000B); break;case 0x0003: decoded = (char)(ch ^ 0x002B); break;default:decoded = (char)(ch ^ 0x0031); break;}chars[index] = decoded;}return new String(buffer).intern();}
}
