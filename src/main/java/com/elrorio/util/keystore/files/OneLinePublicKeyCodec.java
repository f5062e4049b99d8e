/*
 * Stores a public key as one text line: the algorithm, a space, the Base64 of the wrapped codec's
 * bytes, and a space. Writing encodes the key through the wrapped codec into memory, turns the
 * bytes into Base64 with matches of STRINGS[0] removed, and writes the line. Reading takes the
 * second space-separated token, parses it as Base64 and hands the bytes to the wrapped codec. The
 * algorithm token is written but ignored when reading.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.PublicKey;

public class OneLinePublicKeyCodec implements DataCodec<PublicKey> {

    private static final String CHARSET = decodeString(stringToChars(""));
    /**
     * Single space that separates the algorithm from the data on write and is used to split the
     * text on read.
     */
    private static final String SEPARATOR = " ";

    private final DataCodec<PublicKey> codec;
    private static final String[] STRINGS = { decodeString(
        stringToChars("")), decodeString(stringToChars("")) };

    public OneLinePublicKeyCodec(DataCodec<PublicKey> codec) {
        Assert.notNull(codec);
        this.codec = codec;
    }

    public PublicKey read(InputStream stream) throws IOException {
        String data = IOTools.readFile(new InputStreamReader(stream, CHARSET));
        // For text written by this class, such as "RSA <base64> ", the first parts are the
        // algorithm and the Base64 text, so index 1 holds the data.
        String[] parts = StringTools.split(data, SEPARATOR, false);
        if (parts.length > 1) return codec.read(new ByteArrayInputStream(Base64Format.parseData(parts[1])));
        // Fewer than two parts means there is no data token after the algorithm.
        throw new IOException(STRINGS[1]);
    }

    public void write(PublicKey key, OutputStream stream) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        codec.write(key, data);

        // replaceAll treats STRINGS[0] as a regular expression and removes every match from the
        // Base64 text before it is written.
        String formatted = Base64Format.formatData(data.toByteArray()).replaceAll(STRINGS[0], "");
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));

        writer.write(key.getAlgorithm());
        writer.write(SEPARATOR);
        writer.write(formatted);
        writer.write(SEPARATOR);
        // Flushing pushes the buffered text into stream; the stream itself stays open for the
        // caller.
        writer.flush();
    }
    private static char[] stringToChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 42;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = decoded.length; i < length; ++i) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 50;
                    break;
                case 1:
                    decoded[i] ^= 8;
                    break;
                case 2:
                    decoded[i] ^= 50;
                    break;
                case 3:
                    decoded[i] ^= 70;
                    break;
                case 4:
                    decoded[i] ^= 42;
                    break;
            }
        }
        return new String(decoded).intern();
    }

}
