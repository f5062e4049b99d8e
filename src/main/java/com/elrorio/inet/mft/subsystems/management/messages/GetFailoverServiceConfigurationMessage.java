/*
 * Parameterless request: accept hands this message and the connection to its Handler, and toString
 * returns one constant decoded during class initialization.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetFailoverServiceConfigurationMessage implements Message<GetFailoverServiceConfigurationMessage.Handler> {
    /**
     * Evaluated once; every toString call returns this same reference.
     */
    private static final String TEXT = decode(prepare(""));

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return TEXT;
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            // 0x5b is 91, the key decode applies at positions where i % 5 is 4.
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // XOR keys rotate through five values by index; index 2 maps to 56, and so does index
            // 12, since 12 % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned, so it is the same reference as the pooled copy.
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(GetFailoverServiceConfigurationMessage message, ManagementConnection connection);
    }
}
