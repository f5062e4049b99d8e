/*
 * Encodes bytes while keeping CR and LF as they are and counting the characters since the last of
 * them to place soft breaks. decode reverses this: it drops soft breaks and turns =XX into a byte,
 * while any other character, including an '=' not followed by two hex digits, is copied as its low
 * byte.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The quoted-printable content transfer encoding (RFC 2045): printable characters stand as they are,
 * other bytes as '=' and two hexadecimal digits; lines are broken softly ('=' at the end) after 76 characters.
 */
public class QuotedPrintable implements Codec {

    private static final int MAX_LINE = 76;

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder(data.length * 3 / 2);
        int lineLength = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == '\r' || b == '\n') {
                out.append((char) b);
                lineLength = 0;
                continue;
            }
            // Space and tab stay literal only when another byte follows on the line; at the end of
            // a line they become =20 or =09.
            boolean lineEnds = i + 1 == data.length || data[i + 1] == '\r' || data[i + 1] == '\n';
            boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnds);
            int width = literal ? 1 : 3;
            // Keeps each line at no more than 75 characters plus the '=' marker, 76 in all: with
            // 74 already written, an escape of width 3 breaks the line first.
            if (lineLength + width > MAX_LINE - 1) {
                out.append("=\r\n");
                lineLength = 0;
            }
            if (literal) {
                out.append((char) b);
            } else {
                out.append('=').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
            lineLength += width;
        }
        char[] result = new char[out.length()];
        out.getChars(0, result.length, result, 0);
        return result;
    }

    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c != '=') {
                out.write(c);
            } else if (i + 1 < data.length && (data[i + 1] == '\r' || data[i + 1] == '\n')) {
                // Soft break: skips the CRLF, or the lone CR or LF, that follows the '='.
                i += (data[i + 1] == '\r' && i + 2 < data.length && data[i + 2] == '\n') ? 2 : 1;
            } else if (i + 2 < data.length && Character.digit(data[i + 1], 16) >= 0 && Character.digit(data[i + 2], 16) >= 0) {
                out.write(Character.digit(data[i + 1], 16) << 4 | Character.digit(data[i + 2], 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
