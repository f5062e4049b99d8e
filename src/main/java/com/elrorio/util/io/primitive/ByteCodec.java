/*
 * Stores a byte as a single byte on the stream.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes byte fields.
 */
public class ByteCodec {

    public static void writeValue(byte value, OutputStream out) throws IOException {
        // write(int) keeps only the low eight bits, so -1 goes out as 0xFF.
        out.write(value);
    }

    public static byte readValue(InputStream in) throws IOException {
        // The cast keeps the low eight bits, so 255 comes back as -1.
        return (byte) IOTools.read(in);
    }
}
