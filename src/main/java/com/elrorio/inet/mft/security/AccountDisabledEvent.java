/*
 * A domain event raised for a disabled Account; it gives listeners that account's login, email
 * address and user name. It sends itself to handlers that implement the nested Handler. The
 * constructor accepts a null account, and each getter then returns an empty string instead of
 * throwing. getHelp wraps a bundle name in a new Resources object; the name is fixed when the
 * class loads.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountDisabledEvent extends AbstractDomainEvent {
    private final Account account;
    private static final String helpBundle = decode(toChars(""));

    public static Resources getHelp() {
        return new Resources(helpBundle);
    }

    public AccountDisabledEvent(EventContext eventContext, Account account) {
        super(eventContext);
        this.account = account;
    }

    /**
     * Returns the account's login. getUsernameName returns the account's user name, so callers
     * must choose by the field they need.
     */
    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }
    
    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }
    
    /**
     * The cast means a handler of any other type passed here fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);        
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public interface Handler extends EventHandler {
        void handle(AccountDisabledEvent event);
    }
}
