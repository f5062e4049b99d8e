package com.elrorio.util;

/**
 * Byte order of numbers stored in byte arrays.
 */
public interface EndianBits {

    /**
     * Reads 2, 4 or 8 bytes from the offset on, in the implementation's byte order.
     */
    short getShort(byte[] bytes, int offset);

    int getInt(byte[] bytes, int offset);

    long getLong(byte[] bytes, int offset);

    /**
     * Stores the value at the offset.
     * @return the array
     */
    byte[] putShort(short value, byte[] bytes, int offset);

    byte[] putInt(int value, byte[] bytes, int offset);

    byte[] putLong(long value, byte[] bytes, int offset);
}
