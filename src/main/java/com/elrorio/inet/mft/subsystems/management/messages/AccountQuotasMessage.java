/*
 * Carries a map of account quotas as a management message. The map is raw, so no key or value
 * types are enforced here and handlers must know what it holds. accept forwards the message and
 * its connection to the Handler. The map is kept by reference rather than copied, and is null
 * after the no-argument constructor until setQuotas supplies one.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Map;

public class AccountQuotasMessage  implements Message<AccountQuotasMessage.Handler> {
    private Map quotas;    
    private static final String quotasLabel = xorDecode(toXorChars(""));

    public AccountQuotasMessage(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public AccountQuotasMessage() {
    }

    /**
     * Dispatches to the Handler overload for this exact type; a new message type needs its own
     * Handler interface in the same way.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Map getQuotas()
    {
        return quotas;
    }

    public void setQuotas(Map quotas)
    {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public String toString()
    {
        // The map's own toString provides the body between the label and the closing brace.
        return quotasLabel + quotas + '}';
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ '-');
        return chars;
    }
    
    /**
     * Works on the passed array directly and returns an interned String, so equal results share
     * one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? '>' : i % 5 == 1 ? '_' : i % 5 == 2 ? '%' : i % 5 == 3 ? '\021' : '-');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(AccountQuotasMessage message, ManagementConnection connection);
    }
}
