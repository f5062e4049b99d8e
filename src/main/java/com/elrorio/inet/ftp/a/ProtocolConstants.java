/*
 * Shared wire constants for the FTP codec layer. The space appears in String, byte and char forms,
 * and CRLF is the line terminator bytes. Two text constants are built once at class load through
 * xorChars and xorDecode.
 */
package com.elrorio.inet.ftp.a;

public final class ProtocolConstants {
    public static final String SPACE = " ";
    public static final byte SPACE_BYTE = 32;
    public static final char SPACE_CHAR = ' ';
    public static final String PRIMARY_TEXT = xorDecode(xorChars(""));
    public static final String SECONDARY_TEXT = xorDecode(xorChars(""));
    /**
     * Carriage return (13) then line feed (10); CommandStream uses these bytes both to end written
     * lines and to find the end of read lines.
     */
    public static final byte[] CRLF = new byte[]{13, 10};

    private ProtocolConstants() {
    }

    /**
     * For arrays shorter than two chars, the first char is XORed with 74 before xorDecode applies
     * 93 at index 0.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 74;
        }
        return chars;
    }

    /**
     * Keys cycle every five chars (93, 71, 79, 70, 74). For example, index 9 gives 9 % 5 = 4 and
     * uses 74. Chars change in place, and the resulting String is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLen = 5;
        int xorTok;
        for (int charIdx = 0; charIdx < chars.length; charIdx++) {
            // Start 'xor' algorithm
            switch (charIdx % keyLen) {
                case 0:
                    xorTok = 93;
                    break;
                case 1:
                    xorTok = 71;
                    break;
                case 2:
                    xorTok = 79;
                    break;
                case 3:
                    xorTok = 70;
                    break;
                default:
                    xorTok = 74;
                    break;
            }
            chars[charIdx] ^= xorTok;
        }

        return (new String(chars)).intern();
    }
}
