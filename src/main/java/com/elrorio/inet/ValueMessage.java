/*
 * An immutable int-valued message whose toString prints a label, the value and a closing brace.
 */
package com.elrorio.inet;

public class ValueMessage extends Message2 {

    public final int value;

    private static final String label = decode(prepare(""));

    public ValueMessage(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return label + value + '}';
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        // Returns the input as chars, with a single-char input first XORed with 0xe.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each position's key comes from i % 5: index 3 uses 54, and index 9 uses 9 % 5 = 4, the
        // default key 14.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal results share one String instance.
        return new String(chars).intern();
    }
}
