package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The uuencode content transfer encoding: each line of up to 45 bytes is its length and four characters
 * for every three bytes, each character being a 6-bit value plus 32 ('`' for 0); a zero length ends the data.
 * Line breaks and other white space are ignored when decoding.
 */
public class Uuencode implements Codec {

    private static final int LINE_BYTES = 45;

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder(data.length * 4 / 3 + 8);
        for (int start = 0; start < data.length; start += LINE_BYTES) {
            int length = Math.min(LINE_BYTES, data.length - start);
            // The length character comes first: a last line of 4 bytes starts with '$' (4 + 32)
            // and holds two groups, 8 characters.
            out.append(toChar(length));
            for (int i = start; i < start + length; i += 3) {
                int b0 = data[i] & 0xff;
                // A short group is padded with zero bytes; the length tells decode to drop them.
                int b1 = i + 1 < start + length ? data[i + 1] & 0xff : 0;
                int b2 = i + 2 < start + length ? data[i + 2] & 0xff : 0;
                out.append(toChar(b0 >> 2)).append(toChar((b0 << 4 | b1 >> 4) & 0x3f))
                        .append(toChar((b1 << 2 | b2 >> 6) & 0x3f)).append(toChar(b2 & 0x3f));
            }
        }
        // No line breaks are written. The zero-length '`' ends the data, and decode relies only on
        // the length characters.
        out.append(toChar(0));
        char[] result = new char[out.length()];
        out.getChars(0, result.length, result, 0);
        return result;
    }

    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
        int[] position = {0};
        int length;
        while ((length = next(data, position)) > 0) {
            for (int written = 0; written < length; written += 3) {
                int c0 = next(data, position), c1 = next(data, position), c2 = next(data, position), c3 = next(data, position);
                // c0 is at most 63, so c0 << 2 | c1 >> 4 fits a byte; the other two values are
                // masked.
                out.write(c0 << 2 | c1 >> 4);
                if (written + 1 < length) {
                    out.write((c1 << 4 | c2 >> 2) & 0xff);
                }
                if (written + 2 < length) {
                    out.write((c2 << 6 | c3) & 0xff);
                }
            }
        }
        return out.toByteArray();
    }

    private static char toChar(int value) {
        // 0 maps to '`' and not to space, because decode skips white space.
        return value == 0 ? '`' : (char) (value + 32);
    }

    /** The 6-bit value of the next character that is not white space; 0 at the end of the data. */
    private static int next(char[] data, int[] position) {
        while (position[0] < data.length && Character.isWhitespace(data[position[0]])) {
            position[0]++;
        }
        // The 0x3f mask reads both ' ' and '`' as 0: '`' is 96, 96 - 32 = 64, and masked that is
        // 0.
        return position[0] < data.length ? (data[position[0]++] - 32) & 0x3f : 0;
    }
}
