/*
 * Holds the same quota, source, session id and account data as the transfer-quota event, but the
 * account is required. One constructor takes an Account directly. The other resolves an account
 * name through an AccountRequest3 posted on the EventContext and then delegates to the first. A
 * lookup that fails yields null, which then reaches the same Assert.notNull check that guards the
 * direct Account argument. Listeners implement the nested Handler, and accept reaches them through
 * a cast.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class FileUploadQuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String source;
    private final String sessionid;
    private final Account account;

    /**
     * Built once at class load. Every getHelp call wraps the same name in a new Resources.
     */
    private static final String uploadHelpResourceName = decodeUploadText(toUploadKeyChars(""));
    public static Resources getHelp() { return new Resources(uploadHelpResourceName); }

    /**
     * This must be static because it is called inside the this(...) argument list, where Java
     * forbids calling instance methods. A RequestException becomes null, which the delegated
     * constructor then passes to Assert.notNull.
     */
    private static Account getAccount(EventContext context, String accountname) {
        try {
            AccountRequest3 request = new AccountRequest3(accountname);
            return context.post(request).getAccount();

        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * All three reference arguments go through Assert.notNull, in the order source, sessionid,
     * account.
     */
    public FileUploadQuotaExceededEvent(EventContext context, long quota, String source, String sessionid, Account account) {
        super(context);
        this.quota = quota;
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(sessionid);
        this.sessionid = sessionid;
        Assert.notNull(account);
        this.account = account;
    }

    /**
     * The account request is posted before the delegated constructor runs its asserts, so a lookup
     * happens even when source or sessionid is null.
     */
    public FileUploadQuotaExceededEvent(EventContext context, long quota, String source, String sessionid, String accountname) {
        this(context, quota, source, sessionid, getAccount(context, accountname));
    }

    public long getQuota(){ return quota; }
    public String getSource(){ return source; }
    public String getSessionid(){ return sessionid; }
    public Account getAccount() { return account; }
    /**
     * These getters still guard against a null account and return an empty string in that case.
     */
    public String getUsername(){ return account != null ? account.getLogin() : ""; }
    public String getUsernameEmail() { return account != null ? account.getEmailAddress() : ""; }
    public String getUsernameName() { return account != null ? account.getUsername() : ""; }

    /**
     * The handler is cast to this class's Handler, so a handler of any other type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler){ ((Handler)handler).handle(this); }

    public interface Handler extends EventHandler {
        void handle(FileUploadQuotaExceededEvent event);
    }

    private static char[] toUploadKeyChars(String resourceName) {
        char[] chars = resourceName.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 80;
        }

        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeUploadText(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = '\"'; break;
                case 1: key = 'j'; break;
                case 2: key = 'a'; break;
                case 3: key = 'n'; break;
                default: key = 80;
            }

            chars[i] ^= key;
        }

        // Interning returns the canonical instance, shared with any equal string literal.
        return new String(chars).intern();
    }
}
