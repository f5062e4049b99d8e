/*
 * Frames a byte array as a four-byte int length followed by the raw bytes, and reads it back by
 * taking the length first and then exactly that many bytes. The length goes through IntCodec,
 * either in a given EndianBits order or in fixed big- or little-endian order. The reader must use
 * the same order as the writer. The instance methods bind one EndianBits to the static forms.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link DataCodec} for reading and writing byte arrays, with a leading length field.
 *
 * @see DataCodec
 */
public class IntByteArrayCodec implements DataCodec<byte[]> {

    // Private data --------------------------------------------------------------------------------

    private final EndianBits bits;

    /**
     * Lengths above this are read in pieces of at most this size, so a large length read from the
     * stream does not get its whole array allocated before the bytes arrive.
     */
    private static final int CHUNK_SIZE = 8192;

    // Public static methods -----------------------------------------------------------------------

    public static void writeValue(final byte[] value,
                                  final int offset, final int length,
                                  final EndianBits bits,
                                  final OutputStream out) throws IOException {

        // The prefix records length, not value.length; for offset 2 and length 3 of a 10-byte
        // array, the output is a prefix holding 3 followed by those 3 bytes.
        IntCodec.writeValue(length, bits, out);
        out.write(value, offset, length);
    }

    public static void writeValue(final byte[] value,
                                  final EndianBits bits,
                                  final OutputStream out) throws IOException {
        writeValue(value, 0, value.length, bits, out);
    }

    public static void writeBigEndianValue(final byte[] value,
                                           final int offset, final int length,
                                           final OutputStream out) throws IOException {

        IntCodec.writeBigEndianValue(length, out);
        out.write(value, offset, length);
    }

    public static void writeBigEndianValue(final byte[] value,
                                           final OutputStream out) throws IOException {
        writeBigEndianValue(value, 0, value.length, out);
    }

    public static void writeLittleEndianValue(final byte[] value,
                                              final int offset, final int length,
                                              final OutputStream out) throws IOException {

        IntCodec.writeLittleEndianValue(length, out);
        out.write(value, offset, length);
    }

    public static void writeLittleEndianValue(final byte[] value,
                                              final OutputStream out) throws IOException {
        writeLittleEndianValue(value, 0, value.length, out);
    }

    public static byte[] readValue(final EndianBits bits, final InputStream in)
            throws IOException {
        // If the byte order differs from the writer's, a stored length of 3 is read as 50331648
        // (0x03000000) and that many bytes are then expected.
        final int length = IntCodec.readValue(bits, in);
        return readBytes(length, in);
    }

    public static byte[] readBigEndianValue(final InputStream in) throws IOException {
        final int length = IntCodec.readBigEndianValue(in);
        return readBytes(length, in);
    }

    public static byte[] readLittleEndianValue(final InputStream in) throws IOException {
        final int length = IntCodec.readLittleEndianValue(in);
        return readBytes(length, in);
    }

    // Private methods -----------------------------------------------------------------------------

    private static byte[] readBytes(final int length, final InputStream in) throws IOException {
        // A negative prefix, which can come from a corrupted stream or a mismatched byte order, is
        // rejected before any array is allocated.
        if (length < 0) throw new IOException("Invalid length: " + length);
        if (length <= CHUNK_SIZE) return IOTools.read(new byte[length], in);

        // For a length of 20000 the loop reads 8192, then 8192, then 3616 bytes.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        final byte[] chunk = new byte[CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            final int n = Math.min(remaining, CHUNK_SIZE);
            // Full pieces reuse chunk, and the shorter last piece gets its own array of size n;
            // each piece is copied into out before the next read overwrites it.
            final byte[] part = IOTools.read(n == CHUNK_SIZE ? chunk : new byte[n], in);
            out.write(part, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    // Constructors --------------------------------------------------------------------------------

    public IntByteArrayCodec(final EndianBits bits) {
        this.bits = bits;
    }

    // Codec implementation ------------------------------------------------------------------------

    public void write(final byte[] value, final OutputStream out) throws IOException {
        writeValue(value, bits, out);
    }

    public byte[] read(final InputStream in) throws IOException {
        return readValue(bits, in);
    }

}
