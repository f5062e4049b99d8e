/*
 * Wraps one FileEntry2 as a message. The second constructor builds the entry from its fields and
 * delegates, so both paths go through the non-null check.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

public class FileInfoMessage extends Message2 {

    public final FileEntry2 file;

    private static final String label = decode(prepare(""));

    public FileInfoMessage(FileEntry2 file) {
        // Fails fast on null, so the public file field is never null after construction.
        Parameters.assertNotNull(file);
        this.file = file;
    }

    public FileInfoMessage(String name, FileType type, boolean hidden, boolean exists, long size, long modified) {
        this(new FileEntry2(name, type, hidden, exists, size, modified));
    }

    @Override
    public String toString() {
        // Appends the entry's own toString between the label and the closing brace.
        return label + file + '}';
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its position, cycling every five chars; because
        // XOR undoes itself, running decode twice restores the input.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
