/*
 * Command-line tool that adds a local directory to one user's resource list in a domain and saves
 * the account through the manager. main loads the arguments into the shared static CommandLine.
 * createCommand reads the domain, username, local path, virtual path and optional permissions into
 * a new instance, and execute from AbstractCommand leads to process. process fetches the account,
 * replaces its resources with the result of addPath, and stores the account again. All option
 * names, usage lines and messages come from encodedStrings, which is filled at class load by
 * passing each entry through scrambleChars and then decodeString.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsCodec;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.cli.AbstractOption;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Iterator;
import java.util.List;

public class AddUserDirectoryCommand extends AbstractCommand {

    /**
     * Built once in the static block and registered with a single CommandLine; main, createCommand
     * and getAccessPermissions all read the same parsed state.
     */
    private static final PairOption domainOption;
    private static final PairOption usernameOption;
    private static final PairOption localPathOption;
    private static final PairOption virtualPathOption;
    private static final PairOption permissionsOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;

    static {
        domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        usernameOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        localPathOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        virtualPathOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        permissionsOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(CollectionTools.array(new AbstractOption[]{domainOption, usernameOption, localPathOption, virtualPathOption, permissionsOption, helpOption}));
    }

    /**
     * Per-run values set only by the constructor and read by process and addPath.
     */
    private final String domain;
    private final String username;
    private final String localPath;
    private final String virtualPath;
    private final AccessPermissions accessPermissions;

    // XOR with a repeating five-value key
    private static String decodeString(char[] input) {
        // The key depends only on the position modulo 5. For example, index 7 gives 7 % 5 = 2, so
        // that char is XORed with 108. The array passed in is overwritten in place.
        int bound;
        char[] chars = input;
        for (int index = 0; chars.length > index; index++) {
            char outputChar;
            outputChar = chars[index];
            switch (index % 5) {
                case 0:
                    bound = 5;
                    break;
                case 1:
                    bound = 42;
                    break;
                case 2:
                    bound = 108;
                    break;
                case 3:
                    bound = 86;
                    break;
                default:
                    bound = 77;
                    break;
            }
            // XOR with the same key is its own inverse, so a second pass over the result would
            // restore the input chars.
            chars[index] = (char) (outputChar ^ bound);
        }

        // intern makes equal decoded texts share one pooled String instance.
        return new String(chars).intern();


    }

    // single-character input gets an extra XOR before decoding
    private static char[] scrambleChars(String input) {
        // toCharArray returns a new array, so the in-place changes here and in decodeString leave
        // the literal untouched. For a one-char array, this XOR with 77 combines with the index-0
        // key 5, so that char ends up XORed with 77 ^ 5 = 72.
        char[] inputArray = input.toCharArray();
        if (inputArray.length < 2) {
            inputArray[0] = (char) (inputArray[0] ^ 77);
        }
        return inputArray;
    }

    /**
     * Entries are reached only by index, so reordering them changes which text each call site
     * prints.
     */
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
         decodeString(scrambleChars("")),
         decodeString(scrambleChars("")),
         decodeString(scrambleChars("")),
         decodeString(scrambleChars("")),
         decodeString(scrambleChars("")),
         decodeString(scrambleChars("")),
         decodeString(scrambleChars("")),
    };

    public static void main(String[] args) {
        // Prefix placed before the message of any exception other than IllegalArgumentException.
        String errorPrefix = encodedStrings[13];
        try {
            commandLine.setArguments(args);
            // When help is requested, usage is printed and control falls through to exit(1). Only
            // when the inherited stopAfterFirst flag is set does it also run the command and exit
            // with 0.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    createCommand().execute();
                    System.exit(0);
                }
            } else {
                // On success the process ends here with status 0.
                createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e2) {
            System.out.println(new StringBuilder(errorPrefix).append(e2.getMessage()).toString());
        }
        // Reached after help without stopAfterFirst and after either catch, so every unsuccessful
        // path ends with status 1.
        System.exit(1);

    }

    /**
     * The lines are printed in a fixed order that differs from their order in the table.
     */
    private static void printUsage() {
        System.out.println(encodedStrings[7]);
        System.out.println();
        System.out.println(encodedStrings[5]);
        System.out.println();
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[3]);
        System.out.println(encodedStrings[8]);
        System.out.println(encodedStrings[2]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[1]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // The values are read in this order, and permissions are read last, so an exception on an
        // earlier option stops before the later options are read.
        String domain = getStringValue(commandLine, domainOption, encodedStrings[11]);
        String username = getStringValue(commandLine, usernameOption, encodedStrings[10]);
        String localPath = getStringValue(commandLine, localPathOption, encodedStrings[12]);
        String virtualPath = getStringValue(commandLine, virtualPathOption, encodedStrings[9]);
        AccessPermissions permissions = getAccessPermissions();
        return new AddUserDirectoryCommand(getConfigurationFile(), domain, username, localPath, virtualPath, permissions);
    }

    private static AccessPermissions getAccessPermissions() throws Exception {
        // If the permissions option is omitted, a default-constructed AccessPermissions is used
        // instead of parsing.
        if (!commandLine.isSet(permissionsOption)) {
            return new AccessPermissions();
        }
        try {
            return new AccessPermissionsCodec().parse(commandLine.getOptionValue(permissionsOption));
        } catch (Exception e) {
            throw new Exception(encodedStrings[0]);
        }
    }

    public AddUserDirectoryCommand(String fileName, String domain, String username, String localPath, String virtualPath, AccessPermissions accessPermissions) throws ManagerException {
        super(fileName);

        this.domain = domain;
        this.username = username;
        this.localPath = localPath;
        this.virtualPath = virtualPath;
        this.accessPermissions = accessPermissions;
    }


    @Override
    protected void process() throws Exception {
        try {
            // If this lookup throws AccountLookupException, the catch below prints a message built
            // around the username, and nothing is written.
            Account account = getAccount(domain, username);
            System.out.println(encodedStrings[15]);
            // The new array only becomes persistent when setAccount stores the account on the next
            // line.
            account.setResources(addPath(account.getResources()));
            manager.setAccount(domain, account);

            StringBuilder message = new StringBuilder(encodedStrings[14]);
            message.append(virtualPath);
            message.append(encodedStrings[19]);
            message.append(username);
            message.append(encodedStrings[17]);

            System.out.println(message);
        } catch (AccountLookupException ignored) {
            StringBuilder builder = new StringBuilder(encodedStrings[16]);
            builder.append(username);
            builder.append(encodedStrings[18]);
            System.out.println(builder);
        }
    }

    /**
     * Removes the entries whose getPath equals localPath and then appends a new descriptor, so
     * running again for the same local path replaces the mapping instead of adding a second one.
     * For example, [A(/data), B(/logs)] with localPath /data gives [B, new]. When stopAfterFirst
     * is set, only the first entry is checked, so [B(/logs), A(/data)] keeps A and appends the new
     * descriptor.
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] current) {
        boolean stop = stopAfterFirst;
        List<VirtualFileDescriptor> resources = CollectionTools.list(current);
        // Removal goes through the iterator so that the list can be changed during the walk
        // without a ConcurrentModificationException.
        Iterator it = resources.iterator();
        while (it.hasNext()) {
            VirtualFileDescriptor each = (VirtualFileDescriptor) it.next();
            if (localPath.equals(each.getPath())) {
                it.remove();
            }
            if (stop) {
                break;
            }
        }
        
        // The new descriptor takes this command's local path, permissions and virtual path, and
        // PGP encryption backed by a new PgpFileKeyProvider.
        resources.add(new VirtualLocalFileDescriptor(localPath, accessPermissions, virtualPath, true, new PgpEncryption(new PgpFileKeyProvider(), false)));
        // Passing an array of exact size yields a typed VirtualFileDescriptor array for
        // setResources.
        return (VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]);
    }
}
