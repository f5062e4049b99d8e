package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountDeletedEvent extends AbstractDomainEvent {

    private final Account account;

    public interface Handler extends EventHandler {
        /**
         * Deleting Account
         *
         * @param event Account change event
         */
        void handle(AccountDeletedEvent event);
    }

    /**
     * Instantiates a new account deleted event.
     *
     * @param context event context
     * @param account the account
     */
    public AccountDeletedEvent(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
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

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String helpResource = decodeString(toXorChars(""));

    public static Resources getHelp() {
        return new Resources(helpResource);
    }

    // strings shorter than two characters get an extra XOR on their first character
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (2 > chars.length) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int xorIdx = 0;
        for (int i = 0, len = chars.length; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    xorIdx = 40;
                    break;
                case 1:
                    xorIdx = 33;
                    break;
                case 2:
                    xorIdx = 7;
                    break;
                case 3:
                    xorIdx = 29;
                    break;
                default:
                    xorIdx = 75;
            }
            chars[i] = (char) (chars[i] ^ xorIdx);
        }
        return new String(chars).intern();
    }
}
