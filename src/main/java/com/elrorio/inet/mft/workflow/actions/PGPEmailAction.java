/*
 * Base for PGP actions on email. It turns a message's content into text with a fixed charset, then
 * splits that text at a fixed separator into an encrypted part and a plaintext part.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    protected static final String BODY_SEPARATOR;
    protected static final String CHARSET;

    static {
        BODY_SEPARATOR = decodeString(decodeChars(""));
        CHARSET = decodeString(decodeChars(""));
    }

    protected PGPEmailAction(String defaultName) {
        super(defaultName);
    }

    protected String[] splitMessageData(EmailMessage message) throws Exception {
        return splitMessageData(StringTools.decode(message.getMessage(), CHARSET));
    }

    protected String[] splitMessageData(String messageData) throws Exception {
        int index = messageData.indexOf(BODY_SEPARATOR);
        // The separator counts only at an index above zero. Text A, separator, B yields {A, B};
        // text with no separator, or with one at the very start, yields {null, whole text}.
        String encrypted = index > 0 ? messageData.substring(0, index) : null;
        String plaintext = index > 0 ? messageData.substring(index + BODY_SEPARATOR.length()) : messageData;

        return new String[]{encrypted, plaintext};
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 0xE);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)
                (chars[i] ^
                    (i % 5 == 0 ? 92 :
                     i % 5 == 1 ? 95 :
                     i % 5 == 2 ? 51 :
                     i % 5 == 3 ? 83 :
                     14));
        }
        return new String(chars).intern();
    }

}
