/*
 * Carries a single boolean flag as a management message and routes it to a typed handler. accept
 * hands this instance and the connection to the handler's overload for this type; under the
 * no-argument constructor the flag defaults to false.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class KeyUsageMessage implements Message<KeyUsageMessage.Handler> {

    /**
     * A primitive, so it needs no null check; it is false until set.
     */
    private boolean used;
    private static final String TEXT = decode(toChars(""));

    public KeyUsageMessage(boolean used) {
        this.used = used;
    }

    public KeyUsageMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    @Override
    public String toString() {
        // Renders the label followed by true or false and a closing brace.
        return TEXT + used + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only strings shorter than two characters are changed: the first character is XORed
            // with 0x64, which matches decode's key at positions 4, 9, 14.
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(KeyUsageMessage message, ManagementConnection connection);

    }
}
