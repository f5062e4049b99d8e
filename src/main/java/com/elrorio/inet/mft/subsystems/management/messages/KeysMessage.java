/*
 * Carries a Keys object as a management message. Dispatch goes through accept, which calls the
 * handler's KeysMessage overload. The payload is non-null whenever it is set through the
 * constructor or the setter, but it is null after the no-argument constructor until setKeys runs.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class KeysMessage implements Message<KeysMessage.Handler> {

    /**
     * Stored by reference and not copied, so later changes to the Keys object show in this
     * message.
     */
    private Keys keys;
    private static final String TEXT = decode(toChars(""));

    public KeysMessage(Keys keys) {
        Assert.notNull(keys);
        this.keys = keys;
    }

    public KeysMessage() {
    }

    @Override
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
        // Keys prints through its own toString between the label and the closing brace; null
        // prints as "null".
        return TEXT + keys + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // The key cycles by index modulo 5; index 3 uses 105 and index 4 uses 8, the same value
        // toChars applies.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(KeysMessage message, ManagementConnection connection);

    }
}
