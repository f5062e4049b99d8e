/*
 * Reports that a download quota was exceeded, carrying the quota, a source string and the Account
 * involved. The account is either passed in directly or looked up by username through an
 * AccountRequest3 posted to the event context. Getters for login, email and name return "" when
 * the account is null, so they never return null from a missing account.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class FileDownloadQuotaExceededEvent extends AbstractDomainEvent {
    private final long quota;
    private final String source;
    private final Account account;

    private static final String helpResourceName = decodeKey(toKeyChars(""));

    public static Resources getHelp() {
        return new Resources(helpResourceName);
    }

    private static Account getAccount(EventContext context, String username) {
        try {
            // Runs before the object exists, which is why it is static: it is called as an
            // argument to this(...) in the username constructor.
            return context.post(new AccountRequest3(username)).getAccount();
        } catch (Request.RequestException e) {
            // A failed lookup gives null, which then goes to Assert.notNull(account) in the main
            // constructor.
            return null;
        }
    }

    public FileDownloadQuotaExceededEvent(EventContext context, long quota, String source, Account account) {
        super(context);
        // The quota is stored as given, with no check on its sign or range.
        this.quota = quota;
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(account);
        this.account = account;
    }

    public FileDownloadQuotaExceededEvent(EventContext context, long quota, String source, String username) {
        // Looks up the account first, then goes through the main constructor, so both paths apply
        // the same checks.
        this(context, quota, source, getAccount(context, username));
    }

    public long getQuota() {
        return quota;
    }

    public String getSource() {
        return source;
    }

    public Account getAccount() {
        return account;
    }

    public String getUsername() {
        // Returns the account's login, while getUsernameName returns its getUsername value, so the
        // two names differ from the account's own method names.
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x27;
        return chars;
    }

    private static String decodeKey(char[] key) {
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 45 :
                 (i % 5 == 1 ? 44 :
                  (i % 5 == 2 ? 44 : (i % 5 == 3 ? 49 : 39))));

        return new String(key).intern();
    }

    public interface Handler extends EventHandler {
        void handle(FileDownloadQuotaExceededEvent event);
    }
}
