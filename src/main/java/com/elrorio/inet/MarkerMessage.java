/*
 * A message with no fields, whose toString returns one fixed label.
 */
package com.elrorio.inet;

public class MarkerMessage extends Message2 {

    private static final String label = decode(prepare(""));

    @Override
    public String toString() {
        return label;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        // Returns the string's chars; a one-char input has that char XORed with a fixed key first.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Keys cycle with i % 5, and cases 0 and 4 share the same key here, 101.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
