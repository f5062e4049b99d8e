/*
 * Stores a string as its bytes in a named charset with a four-byte length in front. Encoding is
 * done by StringTools and the framing by IntByteArrayCodec; reading reverses both steps. The
 * length counts encoded bytes, not characters, and reader and writer must agree on both the byte
 * order and the charset.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.EndianBits;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link DataCodec} for reading and writing String field values.
 *
 * @see DataCodec
 * @see EndianBits
 */
public class IntStringCodec implements DataCodec<String> {

    // Private data --------------------------------------------------------------------------------

    private final EndianBits bits;
    /**
     * This charset name is passed to StringTools for both encoding and decoding, and this class
     * does not check it.
     */
    private final String charset;

    // Public static methods -----------------------------------------------------------------------

    public static void writeValue(final String value,
                                  final EndianBits bits, final String charset,
                                  final OutputStream out) throws IOException {
        // With UTF-8, "é" encodes to two bytes, so the prefix holds 2 although the string has one
        // character.
        IntByteArrayCodec.writeValue(StringTools.encode(value, charset), bits, out);
    }

    public static void writeBigEndianValue(final String value, final String charset,
                                           final OutputStream out) throws IOException {
        IntByteArrayCodec.writeBigEndianValue(StringTools.encode(value, charset), out);
    }

    public static void writeLittleEndianValue(final String value, final String charset,
                                              final OutputStream out) throws IOException {
        IntByteArrayCodec.writeLittleEndianValue(StringTools.encode(value, charset), out);
    }

    public static String readValue(final EndianBits bits, final String charset,
                                   final InputStream in) throws IOException {
        // The whole framed byte array is read before decoding, so a multibyte character is never
        // split across reads.
        final byte[] value = IntByteArrayCodec.readValue(bits, in);
        return StringTools.decode(value, charset);
    }

    public static String readBigEndianValue(final String charset,
                                            final InputStream in) throws IOException {
        final byte[] value = IntByteArrayCodec.readBigEndianValue(in);
        return StringTools.decode(value, charset);
    }

    public static String readLittleEndianValue(final String charset,
                                               final InputStream in) throws IOException {
        final byte[] value = IntByteArrayCodec.readLittleEndianValue(in);
        return StringTools.decode(value, charset);
    }

    // Constructors --------------------------------------------------------------------------------

    public IntStringCodec(final EndianBits bits, final String charset) {
        this.bits = bits;
        this.charset = charset;
    }

    // Codec implementation ------------------------------------------------------------------------

    public void write(final String value, final OutputStream out) throws IOException {
        writeValue(value, bits, charset, out);
    }

    public String read(final InputStream in) throws IOException {
        return readValue(bits, charset, in);
    }

}
