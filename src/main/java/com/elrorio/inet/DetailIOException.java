/*
 * IOException that keeps a detail string in a public field and puts it, quoted, in front of the
 * usual exception text in toString. Two label strings, built once at class load, frame the detail.
 */
package com.elrorio.inet;

import java.io.IOException;

/**
 * I/O exception that carries a detail string.
 */
public class DetailIOException extends IOException {

    /**
     * Final and public; stored exactly as passed to the constructor, with no null check.
     */
    public final String detail;

    /**
     * No message is passed to the superclass, so getMessage returns null; the detail is reachable
     * only through the field and toString.
     */
    public DetailIOException(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Builds the second label, the detail, a closing single quote, the first label, then
        // Throwable's own toString of class name and message. For detail "x" this gives entries[1]
        // + "x'" + entries[0] + class name.
        return decodeEntries[1] + detail + '\'' + decodeEntries[0] + super.toString();
    }


    private static final String[] decodeEntries = new String[]{decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
