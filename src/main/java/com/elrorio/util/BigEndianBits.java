/*
 * Reads and writes 2-, 4- and 8-byte integers at an offset in a byte array, most significant byte
 * first. All six methods go through two shared loops that take the byte count. The put methods
 * return the same array they filled.
 */
package com.elrorio.util;

/**
 * Big-endian (network) byte order: the most significant byte first.
 */
public class BigEndianBits implements EndianBits {

    public short getShort(byte[] bytes, int offset) {
        return (short) get(bytes, offset, 2);
    }

    public int getInt(byte[] bytes, int offset) {
        return (int) get(bytes, offset, 4);
    }

    public long getLong(byte[] bytes, int offset) {
        return get(bytes, offset, 8);
    }

    public byte[] putShort(short value, byte[] bytes, int offset) {
        return put(value, bytes, offset, 2);
    }

    public byte[] putInt(int value, byte[] bytes, int offset) {
        return put(value, bytes, offset, 4);
    }

    public byte[] putLong(long value, byte[] bytes, int offset) {
        return put(value, bytes, offset, 8);
    }

    private static long get(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // Masking with 0xff stops sign extension, so the two bytes 0x01 0xFF read as 0x01FF,
            // that is 511.
            value = value << 8 | bytes[offset + i] & 0xff;
        }
        return value;
    }

    private static byte[] put(long value, byte[] bytes, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            // Writing runs from the last index back, keeping the low byte each time. The value 258
            // put as a short gives 0x01 0x02.
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }
}
