/*
 * Encodes and decodes a number as a fixed-width text field of length bytes. write formats the
 * number with a pattern built from a stored prefix and the data width, rejects output wider than
 * length minus two, and appends a space and a NUL. read pulls exactly length bytes, cuts them at
 * the first space or NUL found by findEOD, and parses the rest in base 8. getDataLength sets the
 * width that both directions share.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumberCodec implements DataCodec<Number> {

    /**
     * Total field width in bytes, terminator included; the constructor's check keeps it above
     * zero.
     */
    protected final int length;
    private static final String[] strings = {decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public NumberCodec(int length) {
        super();

        Assert.greater(length, 0L, strings[3]);

        this.length = length;
    }

    public void write(Number number, OutputStream stream) throws IOException {
        int i = StringCodec.readCount;
        // The width put into the pattern is getDataLength, so a length of 12 formats against a
        // width of 10.
        String data = String.format(strings[0] + getDataLength() + "", number);

        // Checked before any byte is written, so an oversized number leaves the stream untouched.
        assertLengthSupported(data);

        stream.write(data.getBytes(strings[1]));
        writeEOD(stream);
        if (i != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public Number read(InputStream stream) throws IOException {
        byte[] bytes = new byte[length];

        IOTools.read(bytes, stream);

        int eod = findEOD(bytes);

        // A field with no terminator, or with one in the first byte, is read as zero.
        if (eod == -1 || eod == 0) {
            return 0L;
        }

        try {
            // Only the bytes before the terminator are parsed, as octal: "0000644 " gives eod 7
            // and the value 420.
            return Long.parseLong(new String(bytes, 0, eod, strings[1]), 8);
        } catch (Exception e) {
            // Any parse or decoding failure is rethrown as an IOException.
            throw IOTools.ioException(e);
        }
    }

    public String toString() {
        return strings[2] + length + '}';
    }

    protected void writeEOD(OutputStream stream) throws IOException {
        stream.write(' ');
        stream.write((byte) 0);
    }

    /**
     * Returns the earlier of the first space and the first NUL, or -1 when neither occurs.
     */
    protected int findEOD(byte[] bytes) {
        int firstIndex = ArrayTools.index(bytes, (byte) ' ');
        int secondIndex = ArrayTools.index(bytes, (byte) 0);

        if (firstIndex == -1) return secondIndex;
        if (secondIndex == -1) return firstIndex;

        return Math.min(firstIndex, secondIndex);
    }

    protected long getDataLength() {
        // Two bytes are kept for the space and the NUL that writeEOD appends.
        return length - 2;
    }

    protected void assertLengthSupported(String data) throws IOException {
        if (data.length() > getDataLength()) {
            throw new IOException(String.format(strings[4], getDataLength()));
        }
    }

    private static char[] toXorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x7a;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then interns the result.
     */
    private static String decryptString(char[] chars) {
        char[] decrypted = chars;

        int len = chars.length;
        for (int i = 0; i < len; i++) {
            decrypted[i] = (char) (decrypted[i] ^ decryptKey(i));
        }

        return new String(decrypted).intern();
    }

    private static int decryptKey(int idx) {
        switch (idx % 5) {
            case 0:
                return 92;
            case 1:
                return 106;
            case 2:
                return 66;
            case 3:
                return 56;
            default:
                return 122;
        }
    }
}
