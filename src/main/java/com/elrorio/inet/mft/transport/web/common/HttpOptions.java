/*
 * Holds option key names as public string constants. Each constant is built once, during class
 * initialization, by passing its literal through toScrambledChars and decryptString.
 */
package com.elrorio.inet.mft.transport.web.common;

public class HttpOptions {
    public static final String REDIRECTION_URL = decryptString(toScrambledChars(""));
    public static final String SHOW_LOGIN_INFO = decryptString(toScrambledChars(""));
    public static final String SHOW_ACCOUNT_LINK = decryptString(toScrambledChars(""));
    public static final String SHOW_BUTTONS_SHORTCUT = decryptString(toScrambledChars(""));
    public static final String CONNECTION_TIMEOUT = decryptString(toScrambledChars(""));
    public static final String SHOW_TRANSFER_TYPE_OPT = decryptString(toScrambledChars(""));
    public static final String DOCUMENT_VIEWER_ENABLED = decryptString(toScrambledChars(""));
    public static final String EMAIL_FILE_TRANSFER_ENABLED = decryptString(toScrambledChars(""));
    public static final String UPLOAD_FORMS = decryptString(toScrambledChars(""));
    public static final String SHOW_SEARCH = decryptString(toScrambledChars(""));
    public static final String PASSWORD_REMINDER_ENABLED = decryptString(toScrambledChars(""));

    /**
     * Arrays shorter than two chars get their first char XORed with 0x2c, the key that
     * decryptString uses at i%5 equal to 4.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    /**
     * XORs each char in place, picking the key by i%5; for example, i=5 gives 5%5=0 and the key
     * 0x35. The result is interned.
     */
    private static String decryptString(char[] chars) {
        char[] ca = chars;
        int chars_length = ca.length;
        for (int i =0; chars_length>i; i++) {
            ca[i] ^= i%5 == 0 ? 0x35 : i%5 == 1 ? 0x1c : i%5 == 2 ? 0x43 : i%5 == 3 ? 0x04 : 0x2c;
        }
        return new String(chars).intern();
    }
}
