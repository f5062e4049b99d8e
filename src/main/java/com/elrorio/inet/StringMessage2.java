/*
 * Message2 holding one non-null string; toString writes a decoded prefix, the value, then a quote
 * and a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

public class StringMessage2 extends Message2 {

    public final String value;

    private static final String prefix = decode(toKeyChars(""));

    public StringMessage2(String value) {
        // Null is rejected here, so toString never prints "null" for the value.
        Parameters.assertNotNull(value);
        this.value = value;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(prefix)
            .append(value)
            .append('\'')
            .append('}')
            .toString();
    }

    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is XORed with '\031', octal for 25, first.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ '\031');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Keys cycle by index mod 5: indices 0 to 4 use 113, 29, 54, 122 and 25, then repeat.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
