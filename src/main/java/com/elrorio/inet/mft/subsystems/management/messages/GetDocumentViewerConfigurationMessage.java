/*
 * Parameterless request message: accept hands itself and the connection to its Handler, and
 * toString returns a text fixed at class load.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetDocumentViewerConfigurationMessage implements Message<GetDocumentViewerConfigurationMessage.Handler> {
    /**
     * Built once when the class initializes, by running decode over the array prepare returns.
     */
    private static final String TEXT = decode(prepare(""));

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Every call returns the same interned String object, shared by all instances.
        return TEXT;
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            // Only a string shorter than two characters has its first char XORed with 0xe before
            // decode runs.
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on index modulo 5; index 3 maps to key 7, and the cycle repeats
            // every five chars.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(GetDocumentViewerConfigurationMessage message, ManagementConnection connection);
    }
}
