/*
 * Message2 that carries a raw byte array; toString joins two decoded labels, the array text from
 * ArrayTools and the superclass text.
 */
package com.elrorio.inet;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Parameters;

public class BinaryMessage extends Message2 {

    /**
     * Holds the caller's array itself, not a copy, so later changes to that array show through
     * this field.
     */
    public final byte[] payload;

    private static final String[] strings = new String[] {
            decode(toKeyChars("")),
            decode(toKeyChars(""))
    };

    public BinaryMessage(byte[] payload) {
        Parameters.assertNotNull(payload);
        this.payload = payload;
    }

    @Override
    public String toString() {
        return strings[0] + ArrayTools.toString(payload) + strings[1] + super.toString();
    }

    /**
     * A one-character value has its char XORed with 'd' before decode applies the cycling key.
     */
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 'd');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index mod 5; index 7 gives 7 % 5 = 2
        // and so key 62.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
