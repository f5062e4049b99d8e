package com.elrorio.util.collections;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.AbstractEvent;

/**
 * General-purpose {@link Iterable} container that provides storage in a circular
 * array.
 * @param <T> type of elements
 */
public class CircularBuffer<T> implements Iterable<T> {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final T[] data;
    private int position;
    private boolean overflow;

// string decoding

    private static final String[] labels = new String[] {
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars(""))
    };
    
//~ Constructors -------------------------------------------------------------------------------------------------

    /**
     * Construct CircularBuffer with size
     * @param size maximum elements in CircularBuffer
     */
    public CircularBuffer(int size) {
        data = (T [])new Object[size];
    }

//~ Methods ------------------------------------------------------------------------------------------------------

    /**
     * Put an element into the buffer. If buffer is full, oldest elements are
     * overwritten to make room.
     * @param object element to put in buffer
     */
    public void put(T object) {
        data[position ++] = object;
        adjustPosition();
    }


    /**
     * @return iterator over elements in CircularBuffer
     */
    public java.util.Iterator<T> iterator() {
        return new Iterator<T>(data, position, overflow);
    }


    /** @return number of elements buffer can hold */
    public int size() {
        return data.length;
    }

    
    /**
     * @return number of elements filled. Based on number of elements put and
     * the buffer size
     */
    public int filled() {
        return overflow ? data.length : position;
    }


    public boolean isEmpty() {
        return filled() == 0;
    }


    /** reset buffer to default values */
    public void reset() {
        position = 0;
        overflow = false;
    }


    @Override
    public String toString() {
        return labels[1]
               + ArrayTools.toString(data)
               + labels[0]
               + position
               + labels[2]
               + overflow
               + '}';
    }


    private void adjustPosition() {
        if (position >= data.length) {
            position = 0;
            overflow = true;
        }
    }

// string decoding

    private static char [] toKeyedChars (String str) {
        char chars [] = str.toCharArray () ;
        if (chars.length < 2) {
            chars [ 0] ^= '?';
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars [i] ^= new int [] {0x26, 0x1e, 0x64, 0x44, 0x3f} [i % 5];
        }
        return new String(chars).intern();
    }


//~ Inner Classes ------------------------------------------------------------------------------------------------

    /**
     * Iterator that iterates over elements in a {@link CircularBuffer}
     * @param <T> type of elements
     */
    public static class Iterator<T> implements java.util.Iterator<T> {

        //~ Instance fields ------------------------------------------------------------------------------------------------

        private final T[] data;
        private final int initialPosition;
        private final int length;
        private int position;
        private final boolean overflow;
        private int read;

// string decoding

        private static final String[] labels = new String[] {
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars(""))
        };


    //~ Constructors ---------------------------------------------------------------------------------------------------

        /**
         * Create Iterator over elements in circular array.
         * @param data underlying array, should not be changed while iterating
         * @param position position at sync time
         * @param overflow state of overflow
         */
        public Iterator(T[] data, int position, boolean overflow) {
            this.data = data;
            initialPosition = overflow ? position : 0;
            length = overflow ? data.length : position;

            this.position = initialPosition;
            this.overflow = overflow;
        }

    //~ Methods --------------------------------------------------------------------------------------------------------

        /**
        * @return <code>true</code> if elements remain, <code>false</code> otherwise.
        */
        public boolean hasNext() {
            return read < length;
        }


        /** @return next element of type <code>T</code> */
        public T next() {
            final T obj = data[position ++];
            read ++;
            adjustPosition();
            return obj;
        }


        /** remove is not supported */
        public void remove() {
            throw new UnsupportedOperationException();
        }


        /** resets iterations */
        public void reset() {
            position = initialPosition;
            read = 0;
        }

        @Override
        public String toString() {
            boolean local2 = Algorithms.stopFlag;
            final String s = labels[1]
                             + ArrayTools.toString(data)
                             + labels[4]
                             + initialPosition
                             + labels[3]
                             + length
                             + labels[2]
                             + position
                             + labels[0]
                             + overflow
                             + labels[5]
                             + read
                             + '}';
            if (local2) AbstractEvent.flipped = ! AbstractEvent.flipped;
            return s; 
        }


        private void adjustPosition() {
            if (position >= data.length && overflow) position = 0;

        }

// string decoding

        private static char [] toKeyedChars (String str) {
            char chars [] = str.toCharArray () ;
            if (chars.length < 2) {
                chars [ 0] ^= 'X';
            }
            return chars;
        }

        private static String decodeChars(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i ++) {
                chars [i] ^= new int [] {0x0c, 0x0f, 0x0c, 0x6b, 0x58} [i % 5];
            }
            return new String(chars).intern();
        }

    }

}
