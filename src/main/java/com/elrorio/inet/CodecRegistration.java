/*
 * Binds a numeric message id to a message class and to the codec that reads and writes that class,
 * so a message codec can look a registration up either by id or by class. toString builds its text
 * from three label strings, which the two private XOR helpers produce once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

public class CodecRegistration {

    /**
     * Static factory that only forwards to the constructor; used to build registration tables
     * compactly.
     */
    public static CodecRegistration of(int id, Class type, DataCodec<Message2> codec) {
        return new CodecRegistration(id, type, codec);
    }

    public final int id;
    public final Class type;
    public final DataCodec<Message2> codec;

    /**
     * Built once during class initialisation; toString uses the entries in the order index 2, 0,
     * 1.
     */
    private static final String[] labels = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public CodecRegistration(int id, Class type, DataCodec<Message2> codec) {
        this.id = id;
        this.type = type;
        this.codec = codec;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(labels[2]);
        builder.append(id);
        builder.append(labels[0]);
        builder.append(type);
        builder.append(labels[1]);
        builder.append(codec);
        builder.append('}');
        return builder.toString();
    }

    // Decoding helpers for the encoded string constants
    private static char[] toXorChars(String s) {
        // Returns the characters of s and XORs the first one with 0x29 only when the array is
        // shorter than two; longer strings pass through unchanged. The array is then changed in
        // place by fromXorChars.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5 (120, 109, 38, 9, 41), so
     * index 6 uses 109 and index 9 uses 41. It then interns the string so equal labels share one
     * instance.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
