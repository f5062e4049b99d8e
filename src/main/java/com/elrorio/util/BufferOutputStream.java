package com.elrorio.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Outputs data to a buffer
 */
public class BufferOutputStream extends OutputStream {
	private Buffer buffer;
	private int index;

    /**
     * Constructs an OutputStream that dumps data into the specified buffer.
     * @param buffer The buffer to use
     */
	public BufferOutputStream(Buffer buffer) {
		setBuffer(buffer);
	}

    /**
     * Returns the internal buffer
     * @return The internal buffer
     */
	public Buffer getBuffer() {
		return buffer;
	}

    /**
     * Sets the internal buffer
     * @param buffer The buffer to set
     */
	public void setBuffer(Buffer buffer) {
    	Assert.notNull(buffer);
		this.buffer = buffer;
		reset();
	}

    /**
     * Returns the current buffer index
     * @return The current buffer index
     */
	public int getIndex() {
		return index;
	}

    /**
     * Sets the buffer index
     * @param index The index to set
     */
	public void setIndex(int index) {
        Assert.greaterOrEqual(index, 0L, message);
		this.index = index;
	}

    /**
     * Resets the internal index
     */
	public void reset() {
		index = 0;
	}

    /**
     * Writes the given integer to the buffer
     * @param b An integer representation of a byte
     * @throws IOException If an exception occurs while appending to the buffer
     */
	@Override
	public void write(int b) throws IOException {
		buffer.set((byte)(b&0xff), index);
		++index;
	}

    /**
     * Writes the given byte[] at the specified offset and length to the buffer
     * @param array The array to be written
     * @param offset The offset to write at
     * @param length The length of the array to write
     * @throws IOException If an exception occurs while appending to the buffer
     */
	@Override
	public void write(byte[] array, int offset, int length) throws IOException {
		buffer.set(array, offset, length, index);
		index += length;
	}

    private static final String message = decodeToString(toXorChars(""));
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 77;
        }
        return chars;
    }
    private static String decodeToString(char[] charArray) {
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            charArray[i] = ((char) (charArray[i] ^ ((i % 5) == 0 ? 43 : ((i % 5) == 1 ? 13 : ((i % 5) == 2 ? 77 : ((i % 5)==3?31:77))))));
        }
        return new String(charArray).intern();
    }
}
