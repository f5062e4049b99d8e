/*
 * Keeps the most recent values written into a fixed-length long array and overwrites the oldest
 * once the array is full. put writes at the current position, wraps it to zero and sets the
 * overflow flag on the first wrap. filled and isEmpty derive the count from those two fields. The
 * nested Iterator reads the same array from the oldest slot onward, using the position and flag
 * captured when iterator() is called, so later puts change the values it sees but not where it
 * starts or how many it returns.
 */
package com.elrorio.util.collections;

import com.elrorio.util.ArrayTools;

public class CircularLongBuffer {

    /**
     * The array length is the capacity; a zero length makes every put throw
     * ArrayIndexOutOfBoundsException.
     */
    private final long[] data;

    /**
     * Index of the next slot to write; once overflow is set it is also the slot of the oldest
     * stored value.
     */
    private int position;
    private boolean overflow;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public CircularLongBuffer(int size) {
        this.data = new long[size];
    }

    public void put(long value) {
        data[position++] = value;
        adjustPosition();
    }

    public LongIterator iterator() {
        return new Iterator(data, position, overflow);
    }

    public int size() {
        return data.length;
    }

    public int filled() {
        // Before the first wrap only slots 0 to position-1 hold values; after it every slot does.
        return overflow ? data.length : position;
    }

    public boolean isEmpty() {
        return filled() == 0;
    }

    public void reset() {
        // Values stay in the array; resetting the fields only hides them from filled and iterator.
        position = 0;
        overflow = false;
    }

    public String toString() {
        return STRINGS[1] + ArrayTools.toString(data) + STRINGS[0] + position + STRINGS[2] + overflow + '}';
    }

    private void adjustPosition() {
        if (position >= data.length) {
            position = 0;
            overflow = true;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Iterator extends LongArrayIterator {

        private final boolean overflow;
        private int read;
        private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
                decode(toChars(""))};

        public Iterator(long[] values, int start, boolean overflow) {
            // With overflow, reading starts at the oldest slot and covers the whole array; without
            // it, reading covers slots 0 to start-1. For capacity 3 after puts of 1, 2, 3, 4 the
            // array is [4, 2, 3] with position 1, so the iterator yields 2 and 3, then wraps to 4.
            super(values, overflow ? start : 0, overflow ? values.length : start);
            this.overflow = overflow;
        }

        public boolean hasNext() {
            // Counts the elements read instead of comparing the position, because the position
            // wraps back to zero.
            return read < length;
        }

        public long next() {
            long next = super.next();
            read++;
            adjustPosition();
            return next;
        }

        public void reset() {
            super.reset();
            read = 0;
        }

        public String toString() {
            return STRINGS[1] + overflow + STRINGS[0] + read + STRINGS[2] + super.toString();
        }

        private void adjustPosition() {
            if (position >= data.length && overflow) {
                position = 0;
            }
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x25;
            }
            return chars;
        }

        // XOR-decodes an encoded string with a repeating five-value key
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 108;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
