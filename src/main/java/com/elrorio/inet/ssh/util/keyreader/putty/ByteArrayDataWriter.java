/*
 * Gathers 32-bit integers in memory as big-endian bytes; toByteArray returns everything written so
 * far.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import java.io.ByteArrayOutputStream;

/** Collects big-endian values into a byte array. */
class ByteArrayDataWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void writeInt(int value) {
        // write keeps only the low eight bits, so 0x01020304 goes out as 01 02 03 04.
        bytes.write(value >>> 24);
        bytes.write(value >>> 16);
        bytes.write(value >>> 8);
        bytes.write(value);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
