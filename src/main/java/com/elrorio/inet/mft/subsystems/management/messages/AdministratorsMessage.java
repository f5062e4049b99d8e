/*
 * Carries a set of administrators as a management message, using a typed Set so each element is an
 * Administrator. accept passes the message and its connection to the Handler's matching overload.
 * The set is held by reference, so changes made by the caller after construction are visible to
 * the handler. Before setAdministrators runs, an instance from the no-argument constructor holds
 * null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Set;

public class AdministratorsMessage implements Message<AdministratorsMessage.Handler> {

    /**
     * Held as a Set, so any duplicate administrators are collapsed according to the elements'
     * equality rules.
     */
    private Set<Administrator> administrators;
    
    private static final String administratorsLabel = xorDecode(toXorChars(""));

    public AdministratorsMessage(Set<Administrator> administrators) {
        Assert.notNull(administrators);
        this.administrators = administrators;
    }

    public AdministratorsMessage() {
    }

    public Set<Administrator> getAdministrators() {
        return administrators;
    }

    public void setAdministrators(Set<Administrator> administrators) {
        Assert.notNull(administrators);
        this.administrators = administrators;
    }

    /**
     * Hands this message to the handler overload typed for AdministratorsMessage, with the
     * connection it came in on.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String toString() {
        // The set's own toString supplies the body, and its element order depends on the Set
        // implementation passed in.
        return administratorsLabel + administrators + '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ 'h');
        return chars;
    }

    /**
     * The i % 5 selector cycles five keys across the array and overwrites each character in place
     * before interning.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? '{' : (i % 5) == 1 ? 'a' : i % 5 == 2 ? 'S' : i % 5 == 3 ? '\007' : 'h');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(AdministratorsMessage message, ManagementConnection connection);
    }
}
