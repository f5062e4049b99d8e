/*
 * Writes and reads a 32-bit int as four bytes, either through an EndianBits instance or in a fixed
 * big- or little-endian order. The fixed forms write one byte per call, relying on
 * OutputStream.write keeping only the low eight bits of its argument, and rebuild the int by
 * shifting each byte read into its place. The instance methods apply the EndianBits given at
 * construction.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link DataCodec} for reading and writing int fields.
 *
 * @see DataCodec
 * @see EndianBits
 */
public class IntCodec implements DataCodec<Integer> {

    // Private data --------------------------------------------------------------------------------

    private final EndianBits bits;
    public static boolean sharedFlag;

    // Public static methods -----------------------------------------------------------------------

    public static void writeValue(final int value, final EndianBits bits,
                                  final OutputStream out) throws IOException {
        out.write(bits.putInt(value, new byte[4], 0));
    }

    public static void writeBigEndianValue(final int value,
                                           final OutputStream out) throws IOException {
        // For 0x12345678 this writes 0x12, 0x34, 0x56, 0x78, because each shifted value is cut to
        // its low byte by write.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeLittleEndianValue(final int value,
                                              final OutputStream out) throws IOException {
        // Here the low byte comes first, so 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    public static int readValue(final EndianBits bits, final InputStream in) throws IOException {
        return bits.getInt(IOTools.read(new byte[4], in), 0);
    }

    public static int readBigEndianValue(final InputStream in) throws IOException {
        // The first byte read becomes the top eight bits; the bytes 0x12, 0x34, 0x56, 0x78 give
        // 0x12345678.
        final int i1 = IOTools.read(in) << 24;
        final int i2 = IOTools.read(in) << 16;
        final int i3 = IOTools.read(in) << 8;
        final int i4 = IOTools.read(in);

        return i1 | i2 | i3 | i4;
    }

    public static int readLittleEndianValue(final InputStream in) throws IOException {
        // The first byte read is the lowest here, so the same four bytes give 0x78563412.
        final int i1 = IOTools.read(in);
        final int i2 = IOTools.read(in) << 8;
        final int i3 = IOTools.read(in) << 16;
        final int i4 = IOTools.read(in) << 24;

        return i1 | i2 | i3 | i4;
    }

    // Constructors --------------------------------------------------------------------------------

    public IntCodec(final EndianBits bits) {
        this.bits = bits;
    }

    // Codec implementation ------------------------------------------------------------------------

    public void write(final Integer value, final OutputStream out) throws IOException {
        // The Integer is unboxed, so a null value throws NullPointerException before anything is
        // written.
        writeValue(value, bits, out);
    }

    public Integer read(final InputStream in) throws IOException {
        return readValue(bits, in);
    }

}
