/*
 * Creates a user account in a named domain from the command line. main and createCommand turn the
 * options into an immutable command object; createCommand applies empty-string or null defaults
 * for optional values and parses the permissions text. process refuses to replace an existing
 * account unless overwriting is allowed. It then checks the password against the domain's password
 * service rules, or default rules when the domain has none. Finally it builds an Account with one
 * local root folder, optional group and company, and e-mail settings, and passes it to
 * manager.addAccount.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsCodec;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddUserCommand extends AbstractCommand {

    /**
     * Domain, username and root path are read as required values. Display name, password,
     * permissions, e-mail, group and company are optional, and noOverwrite and help are plain
     * switches.
     */
    private static final PairOption domainOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption displayNameOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption usernameOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption passwordOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption rootPathOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption permissionsOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption emailOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption groupOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final PairOption companyOption = new PairOption(decodeString(scrambleChars("")), decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption noOverwriteOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(scrambleChars("")), false, Integer.MAX_VALUE);
    /**
     * Shared static parser; main must call setArguments before createCommand reads any option.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, displayNameOption, usernameOption, passwordOption, rootPathOption, permissionsOption, emailOption, groupOption, companyOption, noOverwriteOption, helpOption});
    /**
     * Indexes by role: 0 is the permissions parse error and 1 the error prefix; 2 to 4 go to the
     * required-option helpers; 5 to 17 are usage lines; 18 to 21 are used by findDomainDescriptor
     * and process.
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
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
            decodeString(scrambleChars("")),
    };
    private final String domainName;
    private final String displayName;
    private final String username;
    /**
     * Kept as a char array because the PasswordServiceDescriptor checks and the Account
     * constructor both take it in that form.
     */
    private final char[] password;
    private final String rootPath;
    private final AccessPermissions permissions;
    private final String emailAddress;
    private final String groupName;
    private final String companyName;
    /**
     * True unless the noOverwrite switch was given on the command line.
     */
    private final boolean overwriteExisting;

    /**
     * Exit status is 0 after a successful execute and 1 after usage for a bad argument or after an
     * error line (messages[1] plus the message). With help and stopAfterFirst, usage is printed
     * and the command is then still built and executed before exit(0); without stopAfterFirst,
     * help ends in exit(1).
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    createCommand().execute();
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
            System.out.println(messages[1] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Prints in the order 8, 15, 13, 16, 7, 6, 9, 10, 17, 14, 11, 12, 5, with blank lines after
     * the first two.
     */
    private static void printUsage() {
        System.out.println(messages[8]);
        System.out.println();
        System.out.println(messages[15]);
        System.out.println();
        System.out.println(messages[13]);
        System.out.println(messages[16]);
        System.out.println(messages[7]);
        System.out.println(messages[6]);
        System.out.println(messages[9]);
        System.out.println(messages[10]);
        System.out.println(messages[17]);
        System.out.println(messages[14]);
        System.out.println(messages[11]);
        System.out.println(messages[12]);
        System.out.println(messages[5]);
    }

    /**
     * Missing optional text values become empty strings, except group and company, which become
     * null; process skips both of those when StringTools.isValidString rejects them. An omitted
     * password therefore becomes an empty char array that still goes through verifyPassword, and a
     * failure in getAccessPermissions stops creation before any manager call is made by this
     * class.
     */
    private static AddUserCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, messages[4]);
        String displayName = commandLine.isSet(displayNameOption) ? commandLine.getOptionValue(displayNameOption) : "";
        String username = getStringValue(commandLine, usernameOption, messages[3]);
        String password = commandLine.isSet(passwordOption) ? commandLine.getOptionValue(passwordOption) : "";
        String rootPath = getStringValue(commandLine, rootPathOption, messages[2]);
        AccessPermissions permissions = getAccessPermissions();
        String email = commandLine.isSet(emailOption) ? commandLine.getOptionValue(emailOption) : "";
        String group = commandLine.isSet(groupOption) ? commandLine.getOptionValue(groupOption) : null;
        String company = commandLine.isSet(companyOption) ? commandLine.getOptionValue(companyOption) : null;
        boolean overwriteExisting = !commandLine.isSet(noOverwriteOption);

        return new AddUserCommand(getConfigurationFile(),
                                  domainName,
                                  displayName,
                                  username,
                                  password.toCharArray(),
                                  rootPath,
                                  permissions,
                                  email, group,
                                  company,
                                  overwriteExisting);
    }

    /**
     * Without the option, a default AccessPermissions is used. Any failure from
     * AccessPermissionsCodec.parse is rethrown as a plain Exception whose message is messages[0],
     * which main prints after messages[1].
     */
    private static AccessPermissions getAccessPermissions() throws Exception {
        if (!commandLine.isSet(permissionsOption)) {
            return new AccessPermissions();
        }

        try {
            String permissionsString = commandLine.getOptionValue(permissionsOption);
            return new AccessPermissionsCodec().parse(permissionsString);
        } catch (Exception e) {
            throw new Exception(messages[0]);
        }
    }


    /**
     * The parent constructor receives the configuration file and can throw ManagerException before
     * any field is set.
     */
    public AddUserCommand(String configurationFile,
                          String domainName,
                          String displayName,
                          String username,
                          char[] password,
                          String rootPath,
                          AccessPermissions permissions,
                          String emailAddress,
                          String groupName,
                          String companyName,
                          boolean overwriteExisting) throws ManagerException {
        super(configurationFile);

        this.domainName = domainName;
        this.displayName = displayName;
        this.username = username;
        this.password = password;
        this.rootPath = rootPath;
        this.permissions = permissions;
        this.emailAddress = emailAddress;
        this.groupName = groupName;
        this.companyName = companyName;
        this.overwriteExisting = overwriteExisting;
    }

    @Override
    protected void process() throws Exception {
        // The existence check comes before the password check, so a refused overwrite prints
        // messages[21] without validating anything. With overwriting allowed, an existing username
        // continues to addAccount.
        if (accountExist() && !overwriteExisting) {
            System.out.println(messages[21]);
            return;
        }
        // Validation happens before anything is built or sent to the manager.
        verifyPassword();

        System.out.println(messages[19]);
        // The account gets exactly one root entry: the given permissions mapped to the local
        // rootPath, with a PgpEncryption built from a new PgpFileKeyProvider and false.
        VirtualFileDescriptor[] rootVfd = new VirtualFileDescriptor[1];
        PgpEncryption pgpEncryption = new PgpEncryption(new PgpFileKeyProvider(), false);
        rootVfd[0] = new VirtualLocalFileDescriptor("", permissions, rootPath, true, pgpEncryption);

        Account account = new Account(displayName, username, password, rootVfd, null);

        if (StringTools.isValidString(groupName)) {
            account.addGroup(groupName);
        }

        if (StringTools.isValidString(companyName)) {
            Company company = new Company(companyName);
            account.setCompany(company);
        }
        // The e-mail address is set even when it is the empty default. E-mail file transfer and
        // password changing are enabled for every account this command creates.
        account.setEmailAddress(emailAddress);
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);

        manager.addAccount(domainName, account);
        // messages[20] is used as a format string, with the username filling its placeholder.
        System.out.printf(messages[20], username);
    }

    private boolean accountExist() throws ManagerException {
        // A non-null lookup result means the username is already taken in this domain.
        return manager.findAccount(domainName, username) != null;
    }

    /**
     * Runs the five rule checks in this order: length, uppercase, lowercase, digit,
     * non-alphanumeric.
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor pswdDescriptor = getPasswordServiceDescriptor();

        pswdDescriptor.assertLengthValid(password);
        pswdDescriptor.assertUppercaseIncluded(password);
        pswdDescriptor.assertLowercaseIncluded(password);
        pswdDescriptor.assertNumericIncluded(password);
        pswdDescriptor.assertNonAlphaNumericIncluded(password);
    }

    /**
     * A domain without its own PasswordServiceDescriptor is checked with a freshly constructed
     * default one.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
        DomainDescriptor domainDescriptor = findDomainDescriptor();
        PasswordServiceDescriptor result = (PasswordServiceDescriptor) domainDescriptor.findServiceDescriptor(PasswordServiceDescriptor.class);

        return result != null ? result : new PasswordServiceDescriptor();
    }

    /**
     * Scans the manager's domains in turn with a case-sensitive equals on the name. Reaching the
     * end without a match throws ManagerException with messages[18] formatted around domainName.
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        for (DomainDescriptor descriptor : manager.getAllDomains()) {
            if (domainName.equals(descriptor.getName())) {
                return descriptor;
            }
            if (stopAfterFirst) {
                break;
            }
        }
        throw new ManagerException(String.format(messages[18], domainName));
    }

    /**
     * Returns the characters of chars, XOR-ing the first one with 21 only when the string is one
     * character long; longer strings come back unchanged.
     */
    private static char[] scrambleChars(String chars) {
        char[] arr = chars.toCharArray();

        int length = 2;
        if (arr.length < length) {
            arr[0] = (char)(arr[0] ^ 21);
        }

        return arr;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(final char[] ca) {
        char key;
        char[] arr = ca;

        // Works in place on the caller's array, and the result is interned. For example, index 6
        // gives 6 % 5 = 1 and selects key 31, while indexes 4, 9 and 14 fall through to key 21.
        final int len = arr.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 21;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }
}
