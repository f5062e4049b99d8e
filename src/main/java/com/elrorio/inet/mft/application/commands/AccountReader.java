/*
 * Reads accounts from a stream one line at a time, splitting each line into quoted fields,
 * checking the password against the password service rules and any named group against the
 * supplied groups, then building an Account from the template or directly. read loops until it
 * either produces an account or gets null from LineCodec, which ends input. A line that fails any
 * step goes to reportError, which either skips to the next line or ends reading with an
 * IOException. The static terminator and messages are built once in the static initializer before
 * any instance reads.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.primitive.LineCodec;

import java.io.IOException;
import java.io.InputStream;

/**
 * All settings are fixed at construction, and an instance keeps no state between read calls, so
 * the stream position alone decides which line comes next.
 */
public class AccountReader implements DataReader<Account> {

    /**
     * Line separator handed to LineCodec.readValue to split the stream into records.
     */
    private static final String terminator;
    private static final char quoteChar = '"';
    private static final String emptyString = "";

    private final String homeDirectory;
    private final AccountTemplate template;
    private final PasswordServiceDescriptor passwordService;
    /**
     * Known groups: a group field must match one of these names exactly, because the check
     * compares them with String.equals.
     */
    private final Group[] groups;
    private final boolean verbose;

    /**
     * Format strings: index 0 takes the missing group name and index 1 takes the raw input line
     * when an error is printed.
     */
    private static final String[] messages;

    static {
        terminator = decodeString(decodeChars(""));
        messages = new String[]{
                decodeString(decodeChars(""))
                , decodeString(decodeChars(""))
        };
    }

    public AccountReader(String homeDirectory, AccountTemplate template, PasswordServiceDescriptor passwordService, Group[] groups, boolean verbose) {
        this.homeDirectory = homeDirectory;
        this.template = template;
        this.passwordService = passwordService;
        this.groups = groups;
        this.verbose = verbose;
    }

    public Account read(InputStream inputStream) throws IOException {
        while (true) {
            String line = LineCodec.readValue(terminator, inputStream);

            if (isEndOfInput(line)) {
                return null;
            } else {
                try {
                    String[] fields = StringTools.splitQuoted(line, emptyString, quoteChar, quoteChar, true);
                    String username = fields[0].trim();
                    String fullName = fields[1].trim();
                    // The password is the only required field not trimmed, so surrounding spaces
                    // count toward the password rules and are stored.
                    String password = fields[2];
                    String mainFolder = fields[3].trim();
                    String email = fields.length > 4 ? fields[4].trim() : null;
                    String group = fields.length > 5 ? fields[5].trim() : null;
                    String company = fields.length > 6 ? fields[6].trim() : null;

                    // Both checks run before any Account is built, so a rejected password or
                    // unknown group never yields a partly filled account.
                    validatePassword(password.toCharArray());
                    checkGroup(group);

                    Account account = createAccount(username, fullName, password, mainFolder);
                    applyOptionalFields(account, email, group, company);

                    return account;
                } catch (Exception e) {
                    reportError(e, line);
                }
            }
        }
    }

    private boolean isEndOfInput(String line) {
        return line == null;
    }

    /**
     * Each assertion signals failure with BadPasswordException, so the first rule that fails stops
     * the remaining checks.
     */
    private void validatePassword(char[] password) throws PasswordServiceDescriptor.BadPasswordException {
        passwordService.assertLengthValid(password);
        passwordService.assertUppercaseIncluded(password);
        passwordService.assertLowercaseIncluded(password);
        passwordService.assertNumericIncluded(password);
        passwordService.assertNonAlphaNumericIncluded(password);
    }

    /**
     * Only a group that StringTools.isValidString accepts is looked up, and applyOptionalFields
     * uses the same test, so a group that skips this check is never added.
     */
    private void checkGroup(String group) throws GroupNotFoundException, ManagerException {
        if (StringTools.isValidString(group)) {
            assertGroupExists(group);
        }
    }

    private void assertGroupExists(String group) throws GroupNotFoundException {
        for (Group item : groups) {
            if (item.getName().equals(group)) {
                return;
            }
            if (AbstractCommand.stopAfterFirst) break;
        }

        throw new GroupNotFoundException(String.format(messages[0], group));
    }

    /**
     * With a template, username and mainFolder are unused: the template gets the full name, the
     * password and the home directory run through ReplacerFactory.replaceChain with the full name.
     * Without a template, the account gets the username and a single local folder descriptor for
     * mainFolder.
     */
    private Account createAccount(String username, String fullName, String password, String mainFolder) {
        return template != null
                ? template.createAccount(fullName, password, ReplacerFactory.replaceChain(homeDirectory, fullName))
                : new Account(username, fullName, password.toCharArray(), buildFileDescriptors(mainFolder), null);
    }

    /**
     * Email, group and company are set only when StringTools.isValidString accepts them, while
     * email file transfer and password changing are enabled on every account whatever the input.
     */
    private void applyOptionalFields(Account account, String email, String group, String company) {
        if (StringTools.isValidString(email)) account.setEmailAddress(email);
        if (StringTools.isValidString(group)) account.addGroup(group);
        if (StringTools.isValidString(company)) account.setCompany(new Company(company));
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);
    }

    /**
     * Builds one local descriptor for the given directory with default AccessPermissions and PGP
     * encryption over a new PgpFileKeyProvider with its flag set to false.
     */
    private VirtualFileDescriptor[] buildFileDescriptors(String directory) {
        return new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor(
                        "",
                        new AccessPermissions(),
                        directory,
                        true,
                        new PgpEncryption(
                                new PgpFileKeyProvider(),
                                false)
                )
        };
    }

    /**
     * Without verbose, every error ends reading and is rethrown as an IOException. With verbose,
     * the line and stack trace go to standard output first, and reading then continues with the
     * next line unless AbstractCommand.stopAfterFirst is set.
     */
    private void reportError(Exception exception, String data) throws IOException {
        if (verbose) {
            System.out.printf(messages[1], data);
            exception.printStackTrace(System.out);
            if (!AbstractCommand.stopAfterFirst) return;
        }
        throw IOTools.ioException(exception);
    }

    /**
     * Returns the argument's characters; a one-character argument also has its first character
     * XORed with a fixed mask before decodeString runs.
     */
    private static char[] decodeChars(String custom) {

        char[] chars = custom.toCharArray();
        if (chars.length < 2) {

            chars[0] ^= 1 + 2 + 8 + 32 + 64;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {

        // Works in place on the given array, so the char array passed in is changed.
        for(int i = 0, l = chars.length; l > i; i++) {

            chars[i] ^= (
                          i % 5 == 4 ? 1 + 2 + 8 + 32 + 64 :
                          i % 5 == 3 ? 32 + 64 :
                          i % 5 == 2 ? 1 + 2 + 4 + 8 + 32 + 64 :
                          i % 5 == 1 ? 1 + 8 + 16 + 32 :
                                       2 + 32
                         );
        }

        // Interning makes equal decoded text share one String instance.
        return new String(chars).intern();
    }
}
