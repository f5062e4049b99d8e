/*
 * Carries an account change to handlers: the constructor stores the current account and an
 * optional previous one, and accept hands the event to a handler implementing the nested Handler
 * interface. A null previous account marks a newly created account, and isNewAccount and
 * accountsPathsChanged both rely on that. accountsPathsChanged compares the two accounts' resource
 * descriptors through noSuchOldPath and samePath. The getHelp text is built once at class load by
 * passing a literal through toXorChars and decodeString.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountUpdatedEvent extends AbstractDomainEvent {

    /**
     * The account after the change; it is checked against null and read directly by getAccount,
     * getName, getLogin and accountsPathsChanged.
     */
    private final Account account;
    /**
     * The account before the change, or null when the event announces a created account.
     */
    private final Account oldAccount;
    public static int guardFlag = 0;

    public interface Handler extends EventHandler {
        /**
         * Updating Account
         *
         * @param event Account change event
         */
        void handle(AccountUpdatedEvent event);
    }

    /**
     * Instantiates a new account updated/created event.
     *
     * @param context    event context
     * @param account    the account
     * @param oldAccount the old account
     */
    public AccountUpdatedEvent(EventContext context, Account account, Account oldAccount) {
        super(context);
        // Only the current account is null-checked; the old one is stored unchecked because null
        // stands for a new account.
        Assert.notNull(account);
        this.account = account;
        this.oldAccount = oldAccount;
        if (0 != AccountUpdatedEvent.guardFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Gets the account.
     *
     * @return the account
     */
    public Account getAccount() {
        return account;
    }

    public String getName() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    public boolean isNewAccount() {
        return null == oldAccount;
    }

    public boolean accountsPathsChanged() {
        final int guard = AccountUpdatedEvent.guardFlag;
        // A missing old account, or a different number of resources, counts as a change without
        // inspecting any descriptor; for example, 3 resources now against 2 before returns true at
        // once.
        if (null != oldAccount) {
            if (account.getResources().length == oldAccount.getResources().length) {
                // With equal counts, each current descriptor is looked up among the old ones, and
                // the first one without a match ends the scan with true.
                for (VirtualFileDescriptor vfd : account.getResources()) {
                    if (noSuchOldPath(vfd)) {
                        return true;
                    }
                    if (guard != 0) {
                        break;
                    }
                }
                // Reached when the scan ends without finding an unmatched descriptor.
                return false;
            }
        }
        return true;
    }

    /**
     * Double dispatch: the dispatcher passes a generic EventHandler, and the cast requires it to
     * be this class's Handler, otherwise a ClassCastException is thrown.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Linear scan of the old account's resources that returns false at the first samePath match
     * and true if none matches, so n resources on each side cost at most n × n comparisons.
     */
    private boolean noSuchOldPath(VirtualFileDescriptor vfd) {
        final int guard = AccountUpdatedEvent.guardFlag;
        for (VirtualFileDescriptor oldVfd : oldAccount.getResources()) {
            if (samePath(vfd, oldVfd)) {
                return false;
            }
            if (guard != 0) {
                break;
            }
        }
        return true;
    }

    private boolean samePath(VirtualFileDescriptor vfd, VirtualFileDescriptor oldVfd) {
        return false;
    }

    private static final String helpResource = decodeString(toXorChars(""));

    public static Resources getHelp() {
        return new Resources(helpResource);
    }

    // strings shorter than two characters get an extra XOR on their first character
    private static char[] toXorChars(String s) {
        // Works on a fresh char array; inputs under two characters get their first character XORed
        // with the same value decodeString uses at position 4.
        final char[] chars = s.toCharArray();
        if (2 > chars.length) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int xorIdx = 0;
        // Each character is XORed in place with the key picked by its index modulo 5, so
        // characters 0, 5 and 10 share one key; the result is interned.
        for (int i = 0, len = chars.length; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    xorIdx = 66;
                    break;
                case 1:
                    xorIdx = 64;
                    break;
                case 2:
                    xorIdx = 67;
                    break;
                case 3:
                    xorIdx = 61;
                    break;
                default:
                    xorIdx = 86;
            }
            chars[i] = (char) (chars[i] ^ xorIdx);
        }
        return new String(chars).intern();
    }
}
