package com.elrorio.util.tar;

/**
 * Tar header checksum: the sum of all bytes, taken as unsigned values.
 */
public class Checksum implements java.util.zip.Checksum {

    private long value;

    public void update(int b) {
        // The byte is masked to an unsigned value, so byte -1 adds 255 rather than -1.
        value += b & 0xFF;
    }

    public void update(byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            update(bytes[i]);
        }
    }

    public long getValue() {
        return value;
    }

    public void reset() {
        value = 0;
    }
}
