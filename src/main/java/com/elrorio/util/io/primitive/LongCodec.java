/*
 * Stores a long as two 32-bit halves through IntCodec, the high half first.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes long fields, most significant byte first.
 */
public class LongCodec {

    public static void writeBigEndianValue(long value, OutputStream out) throws IOException {
        IntCodec.writeBigEndianValue((int) (value >>> 32), out);
        IntCodec.writeBigEndianValue((int) value, out);
    }

    public static long readBigEndianValue(InputStream in) throws IOException {
        long high = IntCodec.readBigEndianValue(in);
        // The mask stops a negative low half from sign-extending over the high half. For example,
        // 0x1FFFFFFFF is written as 1 and then -1, and -1 & 0xFFFFFFFFL gives 0xFFFFFFFF, which is
        // ORed with 1 << 32 to restore the value.
        return (high << 32) | (IntCodec.readBigEndianValue(in) & 0xFFFFFFFFL);
    }
}
