/*
 * Stores a boolean as the single byte 1 or 0.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes boolean fields as one byte.
 */
public class BooleanCodec {

    public static void writeValue(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }

    public static boolean readValue(InputStream in) throws IOException {
        // Any nonzero byte reads as true, so data written elsewhere as 255 still reads as true.
        return IOTools.read(in) != 0;
    }
}
