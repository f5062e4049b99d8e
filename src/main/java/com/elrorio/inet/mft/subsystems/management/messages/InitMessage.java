/*
 * Carries a single supported-version number as a management message and hands it to a typed
 * handler through accept. The version is a plain int, so the no-argument constructor leaves it at
 * 0 until setSupportedVersion is called, and neither the constructor nor the setter enforces a
 * range.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class InitMessage implements Message<InitMessage.Handler> {

    private int supportedVersion;
    private static final String TEXT = decode(toChars(""));

    public InitMessage(int supportedVersion) {
        this.supportedVersion = supportedVersion;
    }

    public InitMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public int getSupportedVersion() {
        return supportedVersion;
    }

    public void setSupportedVersion(int supportedVersion) {
        this.supportedVersion = supportedVersion;
    }

    @Override
    public String toString() {
        // The version prints as a decimal number; for example, version 3 renders as the label
        // followed by 3}.
        return TEXT + supportedVersion + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A string shorter than two characters has its first character XORed with 0x48, the
            // same key decode uses at positions 4, 9, 14 and so on.
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(InitMessage message, ManagementConnection connection);

    }
}
