/*
 * Wraps a Keys object as a management message so it can be dispatched to whichever object
 * implements SetKeysMessage.Handler. The constructor or setKeys stores the object, accept forwards
 * it together with its connection, and toString appends it to a label built once at class
 * initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetKeysMessage implements Message<SetKeysMessage.Handler> {

    private Keys keys;

    public SetKeysMessage(Keys keys) {
        Assert.notNull(keys);
        this.keys = keys;
    }

    /**
     * Leaves keys null, so getKeys returns null until setKeys is called.
     */
    public SetKeysMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Keys getKeys() {
        return keys;
    }

    public void setKeys(Keys keys) {
        Assert.notNull(keys);
        this.keys = keys;
    }

    @Override
    public String toString() {
        return toStringText + keys + '}';
    }

    private static final String toStringText = unscramble(toScrambledChars(""));

    public static interface Handler extends HandlerBase {

        public void handle(SetKeysMessage message, ManagementConnection connection);
    }

    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            buf[0] = (char) (buf[0] ^ 66);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            // Same position-keyed XOR as the other messages, with its own five keys: index 0 uses
            // 111, while indexes 4 and 9 use 66. The char array is changed in place before being
            // turned into an interned String.
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 66 : 64 : 47 : 21 : 111) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 66 : 64 : 47 : 21 : 111) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 66 : 64 : 47 : 21 : 111) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }
}
