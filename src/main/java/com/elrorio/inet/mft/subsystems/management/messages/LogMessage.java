/*
 * Carries one string of data as a management message and hands it to a typed handler through
 * accept. The data must be non-null when given to the constructor or the setter, and it is null
 * only on an instance made with the no-argument constructor before setData runs.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class LogMessage implements Message<LogMessage.Handler> {

    private String data;
    private static final String TEXT = decode(toChars(""));

    public LogMessage(String data) {
        Assert.notNull(data);
        this.data = data;
    }

    public LogMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        Assert.notNull(data);
        this.data = data;
    }

    @Override
    public String toString() {
        // The data sits between the label and a closing single quote, then the brace; data that
        // contains a quote is printed as is, without escaping.
        return TEXT + data + '\'' +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // For strings under two characters, the first character is XORed with 0x7c, the value
            // decode applies at positions 4, 9, 14.
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(LogMessage message, ManagementConnection connection);

    }
}
