/*
 * Collects written bytes in a growable array whose valid content is the prefix up to position.
 * Each write first grows the array if needed, then copies the bytes and advances position. The
 * array can come from the caller with a starting position, and getBuffer returns it directly, so a
 * later growth swaps in a new array. reset and setPosition only move position and leave old bytes
 * for later writes to overwrite.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes data to a byte array.
 */
public class ByteArrayOutputStream extends OutputStream {

    private byte[] buffer;
    private int position;

    public ByteArrayOutputStream(byte[] buffer, int position) {
        Assert.notNull(buffer);

        this.buffer = buffer;
        // Position may equal buffer.length, which means the array is full and the next write will
        // grow it.
        Assert.inRangeInclusive(position, 0L, buffer.length, strings[0]);
        this.position = position;
    }

    public ByteArrayOutputStream(byte[] buffer) {
        this(buffer, 0);
    }

    public ByteArrayOutputStream(int size) {
        this(new byte[size]);
    }

    public ByteArrayOutputStream() {
        this(32);
    }

    public void write(int b) {
        int nextPosition = position + 1;
        adjustBuffer(nextPosition);

        buffer[position] = (byte) b;

        position = nextPosition;
    }

    public void write(byte[] other, int off, int len) {
        int nextPosition = position + len;
        adjustBuffer(nextPosition);

        System.arraycopy(other, off, buffer, position, len);

        position = nextPosition;
    }

    public void close() {
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Here the upper bound is length - 1, unlike the constructor's, so position cannot be set
        // to the very end of the array.
        Assert.inRangeInclusive(position, 0L, buffer.length - 1, strings[0]);
        this.position = position;
    }

    public int size() {
        return position;
    }

    public void reset() {
        position = 0;
    }

    public void writeTo(OutputStream stream) throws IOException {
        stream.write(buffer, 0, position);
    }

    public byte[] toByteArray() {
        // Copies only the written prefix, so the result has exactly size() bytes.
        return ArrayTools.copy(buffer, 0, position);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public String toString() {
        // Prints the whole backing array, including bytes past position.
        return strings[2] + ArrayTools.toString(buffer)
                + strings[1] + position + strings[3] + super.toString();
    }

    public String toString(String charsetName) throws UnsupportedEncodingException {
        // Decodes only the written prefix.
        return new String(buffer, 0, position, charsetName);
    }

    private void adjustBuffer(int minCapacity) {
        if (minCapacity > buffer.length) {
            // Doubles the capacity, or jumps to the needed size if doubling is not enough: a
            // 32-byte array taking a 100-byte write at position 10 grows to 110, not 64. A
            // zero-length array still grows because minCapacity wins. Only the first position
            // bytes are carried over.
            int newCapacity = Math.max(buffer.length << 1, minCapacity);
            buffer = ArrayTools.copy(buffer, 0, new byte[newCapacity], 0, position);
        }
    }

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '#';

        return chars;
    }

    // XORs each character with a repeating five-character key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; length > i; i++) {
            decoded[i] ^= "&0\u0016\u001f#".charAt(i % 5);
        }
        return new String(decoded).intern();
    }
}
