/*
 * Fixed-size ring of ints that keeps the most recent values. put writes at position, and when
 * position reaches the array's end it returns to 0 and overflow is set, so each later put
 * overwrites the oldest value. An iterator takes a snapshot of position and overflow and walks the
 * filled values oldest first: from position around to position - 1 after overflow, otherwise from
 * 0 up to position. The iterator shares the array, so a put made during iteration changes the
 * values it returns.
 */
package com.elrorio.util.collections;

import com.elrorio.util.ArrayTools;

/** General-purpose container that provides storage in a circular array of primitive integers. */

public class CircularIntBuffer {

// ---------------- constructors ----------------------------------------------------------------

    /** Construct CircularIntBuffer with capacity size. */
    public CircularIntBuffer(int size) {
        this.data = new int [size];
    }

// ---------------- public ----------------------------------------------------------------

    public void put(int obj) {
        // E.g. size 3: putting 1, 2, 3 leaves position 0 with overflow true; putting 4 then gives
        // data {4, 2, 3} and position 1.
        data [position ++] = obj;
        adjustPosition();
    }


    public IntIterator iterator() {
        // position and overflow are passed by value, so later puts do not move the iterator's
        // start or change its count.
        return new Iterator (data, position, overflow);
    }


    /** @return number of elements buffer can hold */

    public int size() {
        return data.length;
    }


    /** @return number of elements filled */
    public int filled() {
        // Before the first wrap, position equals the number of values put; after it, every slot
        // holds a value.
        return overflow ? data.length : position;
    }


    public boolean isEmpty() {
        return filled() == 0;
    }


    public void reset() {
        // The values stay in the array, but with position 0 and overflow false, filled() and new
        // iterators treat the buffer as empty.
        position = 0;
        overflow = false;
    }


    @Override
    public String toString() {
        final String s = labels [2]
                         + ArrayTools.toString(data)
                         + labels [1]
                         + position
                         + labels [0]
                         + overflow
                         + '}';
        return s; 
    }

// ---------------- private ----------------------------------------------------------------

    private void adjustPosition() {
        if (position >= data.length) {
            position = 0;
            overflow = true;
        }

    }

// ---------------- instance data ----------------------------------------------------------------

    private final int [] data;
    private int position;
    private boolean overflow;

// string decoding

    private static final String[] labels = new String[] {
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars(""))
    };

// ---------------- Iterator ----------------------------------------------------------------

    /** Iterator that iterates over elements in a CircularIntBuffer */

    public static class Iterator extends IntArrayIterator {

        // ---------------- constructors ----------------------------------------------------------------

        /**
         *     Create Iterator over elements in circular array.
         * @param data underlying array, should not be changed while iterating
         * @param position position at sync time
         * @param overflow state of overflow
         */
        public Iterator(int[] data, int position, boolean overflow) {
            // Computes the start index and the value count. After overflow the oldest value sits
            // at position and every slot is read; otherwise reading starts at 0 and covers the
            // position values put so far. E.g. data {4, 2, 3}, position 1, overflow true gives
            // start 1 and count 3.
            super(data, overflow ? position : 0, overflow ? data.length : position);
            this.overflow = overflow;
        }

        // ---------------- public ----------------------------------------------------------------

        /**
        * @return <code>true</code> if elements remain, <code>false</code> otherwise.
        */
        @Override
        public boolean hasNext() {
            // Counts reads instead of testing position, because position wraps back to 0 and
            // cannot by itself show that the ring has been walked once.
            return read < length;
        }


        /** @return next element */
        @Override
        public int next() {
            final int obj = super.next();
            read ++;
            // Only wraps after overflow; otherwise the count ends before the array end, so no wrap
            // is needed.
            adjustPosition();
            return obj;
        }


        /** resets iterations */
        @Override
        public void reset() {
            super.reset();
            // read must restart as well, or hasNext would stay false after the inherited position
            // is rewound.
            read = 0;
        }


        @Override
        public String toString() {
            return labels [2]
                   + overflow
                   + labels [1]
                   + read
                   + labels [0]
                   + super.toString();
        }


        private void adjustPosition() {
            // position, data and length here are the inherited fields; resetting position to 0
            // lets the walk continue from the array's start.
            if (position >= data.length && overflow) position = 0;

        }

        // ---------------- instance data ----------------------------------------------------------------

        private final boolean overflow;
        private int read;

// string decoding

        private static final String[] labels = new String[] {
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars(""))
        };

        private static char [] toKeyedChars (String str) {
            char chars [] = str.toCharArray () ;
            if (chars.length < 2) {
                chars [ 0] ^= 0x1a;
            }
            return chars;
        }

        private static String decodeChars(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i ++) {
                chars [i] ^= new int [] {0x33, 0x72, 0x75, 0x19, 0x1a} [i % 5];
            }
            return new String(chars).intern();
        }
    }

// string decoding

    private static char [] toKeyedChars (String str) {
        char chars [] = str.toCharArray () ;
        if (chars.length < 2) {
            chars [ 0] ^= 5;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars [i] ^= new int [] {0x7e, 0x6b, 0x3b, 0x39, 0x05} [i % 5];
        }
        return new String(chars).intern();
    }

}
