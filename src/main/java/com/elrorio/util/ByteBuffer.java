package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growable sequence of bytes with text-like searching.
 */
public class ByteBuffer {

    private byte[] data;
    private int length;

    public ByteBuffer() {
        this(new byte[0]);
    }

    /**
     * @param data the first bytes of the buffer (copied)
     */
    public ByteBuffer(byte[] data) {
        // The copy keeps later changes to the caller's array out of the buffer.
        this.data = data.clone();
        this.length = data.length;
    }

    public ByteBuffer append(byte[] bytes) {
        return append(bytes, 0, bytes.length);
    }

    public ByteBuffer append(ByteBuffer buffer) {
        return append(buffer.data, 0, buffer.length);
    }

    public ByteBuffer append(char c) {
        // Only the low 8 bits of the char are kept; characters above 0xFF lose their high byte.
        return append(new byte[]{(byte) c});
    }

    public ByteBuffer append(String text, String charset) throws UnsupportedEncodingException {
        return append(text.getBytes(charset));
    }

    private ByteBuffer append(byte[] bytes, int offset, int count) {
        if (length + count > data.length) {
            // The capacity at least doubles, so repeated appends stay cheap. E.g. capacity 4 with
            // length 4 grows to 8 on a one-byte append.
            data = Arrays.copyOf(data, Math.max(length + count, data.length * 2));
        }
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
        return this;
    }

    /**
     * @return a new buffer with the bytes from the index to the end
     */
    public ByteBuffer getBuffer(int from) {
        return getBuffer(from, length);
    }

    /**
     * @return a new buffer with the bytes from the first index up to the second (excluded)
     */
    public ByteBuffer getBuffer(int from, int to) {
        return new ByteBuffer(Arrays.copyOfRange(data, from, to));
    }

    public int indexOf(byte b) {
        return indexOf(new byte[]{b}, 0);
    }

    public int indexOf(byte[] bytes) {
        return indexOf(bytes, 0);
    }

    public int indexOf(String text, String charset) throws UnsupportedEncodingException {
        return indexOf(text.getBytes(charset), 0);
    }

    /**
     * @return the index of the first occurrence of the bytes at or after the start, or -1
     */
    int indexOf(byte[] bytes, int start) {
        // The bound keeps every match within the used length. An empty pattern matches at the
        // start.
        for (int i = start; i <= length - bytes.length; i++) {
            if (matches(bytes, i)) {
                return i;
            }
        }
        return -1;
    }

    public boolean startsWith(String text, String charset) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(charset);
        // The length check keeps matches from reading past the used bytes.
        return bytes.length <= length && matches(bytes, 0);
    }

    private boolean matches(byte[] bytes, int at) {
        for (int j = 0; j < bytes.length; j++) {
            if (data[at + j] != bytes[j]) {
                return false;
            }
        }
        return true;
    }

    int length() {
        return length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    /**
     * @return the bytes read in the platform's charset
     */
    public String toString() {
        return new String(data, 0, length);
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(data, 0, length, charset);
    }
}
