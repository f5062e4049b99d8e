/*
 * Walks length int values of an array from a given start index and can rewind to that index.
 */
package com.elrorio.util.collections;

public class IntArrayIterator implements IntIterator {

    protected final int[] data;
    protected final int initialPosition;
    protected final int length;
    protected int position;

    public IntArrayIterator(int[] data, int position, int length) {
        this.data = data;
        initialPosition = position;
        this.length = length;
        this.position = initialPosition;
    }

    public IntArrayIterator(int[] data) {
        this(data, 0, data.length);
    }

    public boolean hasNext() {
        // length is a count from the start index, so (data, 2, 3) yields indices 2, 3 and 4.
        return position < initialPosition + length;
    }

    public int next() {
        return data[position++];
    }

    public void reset() {
        position = initialPosition;
    }
}
