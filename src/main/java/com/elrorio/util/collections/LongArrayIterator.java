/*
 * Walks a long array from a start index, returning primitives without boxing, and can rewind to
 * that start. Its fields are protected so that subclasses such as the circular buffer's iterator
 * can move and test the position directly. toString reports the array contents, both bounds and
 * the current position.
 */
package com.elrorio.util.collections;

import com.elrorio.util.ArrayTools;

public class LongArrayIterator implements LongIterator {

    protected final long[] data;
    protected final int initialPosition;
    protected final int length;
    protected int position;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public LongArrayIterator(long[] data, int position, int length) {
        this.data = data;
        initialPosition = position;
        this.length = length;
        this.position = initialPosition;
    }

    public LongArrayIterator(long[] data) {
        this(data, 0, data.length);
    }

    public boolean hasNext() {
        // Unlike IntArrayIterator, this compares length with the position itself, so length acts
        // as an exclusive end index: (data, 2, 5) yields indices 2, 3 and 4.
        return position < length;
    }

    public long next() {
        // No bounds check of its own: a call past the end throws ArrayIndexOutOfBoundsException
        // only once the array's bound is crossed.
        return data[position++];
    }

    public void reset() {
        position = initialPosition;
    }

    public String toString() {
        return STRINGS[3] + ArrayTools.toString(data) + STRINGS[0] + initialPosition + STRINGS[2]
            + length + STRINGS[1] + position + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
