/*
 * Holds one string constant, NOTIFICATION_SENT_KEY, built once at class load by the XOR routine
 * below. The private constructor stops the class from being instantiated from outside.
 */
package com.elrorio.inet.mft;

public class AccountOptions {

    public static final String NOTIFICATION_SENT_KEY = xorDecode(toXorChars(""));

    private AccountOptions() {
        super();
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 25);
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions (13, 80, 5, 101, 25),
     * then returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final int mod = i % 5;
            final char xorChar;
            switch (mod) {
                case 0: xorChar = 13; break;
                case 1: xorChar = 80; break;
                case 2: xorChar = 5; break;
                case 3: xorChar = 101; break;
                default: xorChar = 25;
            }
            chars[i] = (char) (chars[i] ^ xorChar);
        }
        return new String(chars).intern();
    }
}
