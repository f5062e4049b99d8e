/*
 * Carries an array of IP access rules as a management message. accept hands the message back to
 * its Handler together with the connection it arrived on, so every handler sees the concrete type.
 * The array is stored by reference, so later changes by the caller show through getRules. The
 * no-argument constructor leaves rules null until setRules is called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class AccessRulesMessage  implements Message<AccessRulesMessage.Handler> {
    private IPAccessRule[] rules;    
    private static final String rulesLabel = xorDecode(toXorChars(""));

    public AccessRulesMessage(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public AccessRulesMessage() {
    }

    /**
     * Double dispatch: this picks the handle overload for AccessRulesMessage, so a handler needs
     * no cast or instanceof check.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public IPAccessRule[] getRules()
    {
        return rules;
    }

    public void setRules(IPAccessRule[] rules)
    {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String toString()
    {
        // The array is rendered through ArrayTools.toString and closed with a brace; rules stays
        // null for an instance built with the no-argument constructor and never given rules.
        return rulesLabel + ArrayTools.toString(rules) + '}';
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ 'Y');
        return chars;
    }
    
    /**
     * Rewrites the array in place, XORing the character at index i with the key character chosen
     * by i % 5; for example index 7 gives 7 % 5 = 2, the third key, and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? '/' : i % 5 == 1 ? 't' : i % 5 == 2 ? 'O' : i % 5 == 3 ? '-' : 'Y');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(AccessRulesMessage message, ManagementConnection connection);
    }
}
