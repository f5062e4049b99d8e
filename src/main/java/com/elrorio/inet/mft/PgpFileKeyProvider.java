/*
 * Builds a FileKeyProvider whose file path is a constant rebuilt when the class loads, using a
 * character transform followed by a rotating XOR. The second superclass argument is an empty
 * string.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class PgpFileKeyProvider extends FileKeyProvider {
    /**
     * This is assigned once in the static block. The no-argument constructor passes it to the
     * superclass, and static initialization always finishes before any instance is created.
     */
    private static final String FILE_PATH;

    static {
        char[] data = toMaskedChars("");
        FILE_PATH = unmaskString(data);
    }

    public PgpFileKeyProvider() {
        super(FILE_PATH, "");
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            // Only a one-character value is changed here: its character is XORed with 0xa. Longer
            // values are returned unchanged.
            chars[0] ^= 0xa;
        }

        return chars;
    }

    // Reverses the rotating XOR mask applied to stored string constants.
    private static String unmaskString(final char[] data) {
        char[] array = data;
        for (int i = 0, length = array.length; i < length; i++) {
            char _char;
            switch (i % 5) {
                case 0:
                    _char = ':';
                    break;
                case 1:
                    _char = 'j';
                    break;
                case 2:
                    _char = ']';
                    break;
                case 3:
                    _char = '3';
                    break;
                default:
                    _char = '\n';
            }

            array[i] ^= _char;
        }

        // Interning makes equal results share one pooled String instance.
        return new String(array).intern();
    }
}
