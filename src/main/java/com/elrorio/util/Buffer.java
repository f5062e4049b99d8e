package com.elrorio.util;

/**
 * A growable array of bytes.
 * This class provides a set of methods for appending, inserting, setting,
 * deleting, etc.
 */
public class Buffer {
	//Private members
	private byte[] buffer;
	private int index;

    /**
     * Constructs a Buffer object using the specified capacity
     * @param capacity The initial capacity of the buffer
     */
	public Buffer(int capacity) {
		buffer = new byte[capacity];
		index = 0;
	}

    /**
     * Returns the internal buffer
     * @return The internal buffer
     */
	public byte[] getBuffer() {
		return buffer;
	}

    /**
     * Returns the buffer length
     * @return The buffer length
     */
	public int getLength() {
		return index;
	}

    /**
     * Returns the buffer capacity
     * @return The buffer capacity
     */
	public int getCapacity() {
		return buffer.length;
	}

    /**
     * Sets the buffer length
     * @param index The new buffer length
     */
	public void setLength(int index) {
        Assert.greaterOrEqual(index, 0L, messageTable[4]);
		if (buffer.length < index)
			allocate(index-this.index);
		this.index = index;
	}

    /**
     * Returns the number of bytes that can be appended to the buffer before resizing
     * @return The number of bytes before resizing
     */
	public int available() {
		return buffer.length-index;
	}

    /**
     * Grows the internal array if fewer than the specified number of bytes are available
     * @param size The number of additional bytes needed
     */
	public void allocate(int size) {
		if (available() > size)
			return;
		size -= available();
		byte[] newBuffer = new byte[(int)((buffer.length+size)*1.5)];
		System.arraycopy(buffer, 0, newBuffer, 0, index);
		buffer = newBuffer;
	}

    /**
     * Appends the specified byte to the buffer
     * @param b The byte to be appended
     * @return This Buffer instance
     */
	public Buffer append(byte b) {
		allocate(1);
		buffer[index] = b;
		++index;
		return this;
	}

    /**
     * Appends the specified range of the array to the buffer
     * @param array The array to append
     * @param offset The offset in the array to start at
     * @param length The number of bytes to append
     * @return This Buffer instance
     */
	public Buffer append(byte[] array, int offset, int length) {
		Assert.isValidArray(array, offset, length);
		allocate(length);
		System.arraycopy(array, offset, buffer, index, length);
		index += length;
		return this;
	}

    /**
     * Appends the specified array to the buffer
     * @param array The array to append
     * @return This Buffer instance
     */

	public Buffer append(byte[] array) {
		return append(array,0,array.length);
	}

    /**
     * Inserts the specified range of the array at the specified offset in the buffer
     * @param offset The offset to attempt the insert at
     * @param array The array to be inserted
     * @param arrayOffset The offset in the array to start at
     * @param arrayLength The number of bytes to insert
     * @return This Buffer instance
     */

	public Buffer insert(int offset, byte[] array, int arrayOffset, int arrayLength) {
        Assert.inRangeInclusive(offset, 0L, index, messageTable[1]);
		Assert.isValidArray(array, arrayOffset, arrayLength);
		offset += arrayLength;
		int move = index-(offset-arrayLength);
		allocate(offset+move-index);
		System.arraycopy(buffer, offset-arrayLength, buffer, offset, move);
		System.arraycopy(array, arrayOffset, buffer, offset-arrayLength, arrayLength);
		index += arrayLength;
		return this;
	}

    /**
     * Returns the byte at the specified buffer index
     * @param offset The offset to get the byte from
     * @return The specified byte
     */
	public byte get(int offset) {
        Assert.inRangeInclusive(offset, 0L, index-1, messageTable[1]);
		return buffer[offset];
	}

    /**
     * Sets the byte at the specified offset to the byte provided
     * @param b The byte to set at the specified offset
     * @param offset The offset in the buffer to set the byte at
     */
	public void set(byte b, int offset) {
        Assert.inRangeInclusive(offset, 0L, index, messageTable[1]);
		if (offset < index)
			buffer[offset] = b;
		else
			append(b);
	}

    /**
     * Sets the bytes starting at the specified offset to the bytes
     * in the specified range of the array; the buffer length becomes
     * the end of the written range
     * @param array The array to set in the buffer
     * @param arrayOffset The offset in the array to start at
     * @param arrayLength The number of bytes to set
     * @param offset The offset to set the array at
     */

	public void set(byte[] array, int arrayOffset, int arrayLength, int offset) {
		Assert.isValidArray(array,arrayOffset,arrayLength);
        Assert.inRangeInclusive(offset, 0L, index, messageTable[2]);
		int extra = arrayLength - (index-offset);
		if (extra > 0)
			allocate(extra);
		System.arraycopy(array, arrayOffset, buffer, offset, arrayLength);
        index = offset + arrayLength;
	}

    /**
     * Returns true if the buffer starts with the specified array
     * @param array The array to check for
     * @return true if buffer starts with the specified array, false otherwise
     */
	public boolean startsWith(byte[] array) {
		if (getLength() < array.length) return false;
		for (int i = 0; i < array.length; ++i) {
			if (array[i] != get(i))
				return false;
		}
		return true;
	}

    /**
     * Returns true if the buffer ends with the specified array
     * @param array The array to check for
     * @return true if buffer ends with the specified array, false otherwise
     */
	public boolean endsWith(byte[] array) {
		if (getLength() < array.length) return false;
		for (int i = 0, j = getLength() - array.length; i < array.length; ++i, ++j) {
			if (array[i] != get(j))
				return false;
		}
		return true;
	}

    /**
     * Returns the top-most occurrence of the specified byte
     * @param b The byte to look for
     * @return The index of the first occurrence of the specified byte
     */
	public int indexOf(byte b) {
		for (int i = 0; i < buffer.length; ++i) {
			if (b == buffer[i])
				return i;
		}
		return -1;
	}

    /**
     * Returns the bottom-most occurrence of the specified byte
     * @param b The byte to look for
     * @return The index of the last occurrence of the specified byte
     */
	public int lastIndexOf(byte b) {
		for (int i = buffer.length -1; i>=0; --i) {
			if (b == buffer[i])
				return i;
		}
		return -1;
	}

    /**
     * Truncates the buffer at the specified index
     * @param index The index to start deleting at
     * @return This Buffer instance
     */
	public Buffer delete(int index) {
        Assert.inRangeInclusive(index, 0L, this.index-1, messageTable[0]);
		this.index = index;
		return this;
	}

    /**
     * Deletes the specified range of bytes
     * @param startOffset The beginning offset to delete from
     * @param endOffset The end offset to delete to
     * @return This Buffer instance
     */
	public Buffer delete(int startOffset, int endOffset) {
		Assert.inRangeInclusive(startOffset, 0L, endOffset, messageTable[0]);
		Assert.inRangeInclusive(endOffset, 0L, index, messageTable[3]);
		System.arraycopy(buffer, endOffset, buffer, startOffset, index-endOffset);
		index -= (endOffset-startOffset);
		return this;
	}

    /**
     * Reverses the order of the bytes in this buffer
     * @return This Buffer instance
     */
	public Buffer reverse() {
		byte temp;
		for (int i = 0, j = index-1; i < j; ++i, --j) {
			temp = buffer[i];
			buffer[i] = buffer[j];
			buffer[j] = temp;
		}
		return this;
	}

    /**
     * Resets the buffer
     */
	public void reset() {
		index = 0;
	}

    /**
     * Returns a byte array counted from the specified offset to the specified length
     * @param offset The starting offset
     * @param length The number of bytes to return
     * @return A byte array representation of this buffer
     */
	public byte[] toByteArray(int offset, int length) {
		byte[] array = new byte[length];
		System.arraycopy(buffer,offset,array,0,array.length);
		return array;
	}

    /**
     * Returns a byte array of all the bytes contained in the buffer
     * @return A byte array containing all the buffer bytes
     */
	public byte[] toByteArray() {
		return toByteArray(0,index);
	}

    /**
     * Returns a string representation of the bytes in this buffer
     * @param offset The offset to start at
     * @param length The number of bytes to convert
     * @param charsetName The charset to use
     * @return A string representation of this Buffer
     */
	public String toString(int offset, int length, String charsetName) {
		return StringTools.decode(buffer, offset, length, charsetName);
	}

    /**
     * Returns a string representation of the bytes in this buffer
     * @param offset The offset to start at
     * @param charsetName The charset to use
     * @return A string representation of this Buffer
     */
	public String toString(int offset, String charsetName) {
		return toString(offset, getLength()-offset, charsetName);
	}

    /**
     * Returns a string representation of the bytes in this buffer
     * @param charsetName the charset to use
     * @return A string representation of this Buffer
     */
	public String toString(String charsetName) {
		return toString(0, getLength(), charsetName);
	}

    private static final String[] messageTable = {
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars(""))
    };
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 84;
        }
        return chars;
    }
    private static String decodeToString(char[] charArray) {
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            charArray[i] = ((char) (charArray[i] ^ ((i % 5) == 0 ? 121 : ((i % 5) == 1 ? 114 : ((i % 5) == 2 ? 22 : ((i % 5)==3?51:84))))));
        }
        return new String(charArray).intern();
    }
}
