/*
 * Holds the details of one quota-exceeded transfer: a long quota value, a source and a session id,
 * plus an Account looked up by name while the event is built. The lookup posts an AccountRequest3
 * through the same EventContext handed to the superclass. If that request fails, the account is
 * left null rather than failing construction. Listeners implement the nested Handler interface,
 * and accept dispatches to them by casting.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class FileTransferQuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String source;
    private final String sessionid;
    private final Account account;

    /**
     * Computed once when the class loads and shared by every getHelp call, each of which wraps it
     * in a new Resources object.
     */
    private static final String helpResourceName = decodeText(toKeyChars(""));
    public static Resources getHelp() { return new Resources(helpResourceName); }

    /**
     * Only source and sessionid are checked for null; accountname goes unchecked straight into the
     * account request.
     */
    public FileTransferQuotaExceededEvent(EventContext context, long quota, String source, String sessionid, String accountname) {
        super(context);
        this.quota = quota;
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(sessionid);
        this.sessionid = sessionid;
        // The lookup runs after both asserts, so a null source or sessionid stops construction
        // before any request is posted.
        this.account = getAccount(context, accountname);
    }

    public long getQuota(){ return quota; }
    public String getSource(){ return source; }
    /**
     * These three getters return an empty string when the lookup failed, so listeners can read
     * names without their own null check.
     */
    public String getUsername(){ return account != null ? account.getLogin() : ""; }
    public String getUsernameEmail() { return account != null ? account.getEmailAddress() : ""; }
    public String getUsernameName() { return account != null ? account.getUsername() : ""; }
    public String getSessionid(){ return sessionid; }
    /**
     * Null when the account request threw a RequestException.
     */
    public Account getAccount() { return account; }

    /**
     * A handler that does not implement this class's Handler gets a ClassCastException here.
     */
    protected void accept(EventHandler handler){ ((Handler)handler).handle(this); }

    /**
     * Only RequestException is caught and turned into null; any other exception from post
     * propagates out of the constructor.
     */
    private Account getAccount(EventContext context, String accountname) {
        try {
            AccountRequest3 request = new AccountRequest3(accountname);
            return context.post(request).getAccount();

        } catch (Request.RequestException e) {
            return null;
        }
    }

    public interface Handler extends EventHandler {
        void handle(FileTransferQuotaExceededEvent event);
    }

    private static char[] toKeyChars(String resourceName) {
        char[] chars = resourceName.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 17;
        }

        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 'b'; break;
                case 1: key = 'Q'; break;
                case 2: key = 'O'; break;
                case 3: key = 'U'; break;
                default: key = 17;
            }

            chars[i] ^= key;
        }

        // Interning returns the canonical instance, shared with any equal string literal.
        return new String(chars).intern();
    }
}
