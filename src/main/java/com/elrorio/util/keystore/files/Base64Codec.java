/*
 * Wraps another DataCodec so that its binary output travels as Base64 text. On write, the value is
 * serialized into a memory buffer through the wrapped codec, the bytes become Base64 text, and
 * that text is written as bytes in CHARSET; read reverses those steps. The wrapped codec only ever
 * sees in-memory streams, never the caller's.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Codec<T> implements DataCodec<T> {

    private static final String CHARSET = decodeString(stringToChars(""));

    /**
     * Codec that produces and consumes the raw bytes; it is set once and checked for null in the
     * constructor.
     */
    private final DataCodec<T> base;

    public Base64Codec(DataCodec<T> base) {
        Assert.notNull(base);
        this.base = base;
    }

    public void write(T value, OutputStream out) throws IOException {
        // Buffering is needed because the Base64 text can only be formed once the whole serialized
        // form is known.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        base.write(value, data);
        // The output stream is only written to, not flushed or closed; that stays with the caller.
        out.write(StringTools.encode(Base64Format.formatData(data.toByteArray()), CHARSET));
    }

    public T read(InputStream in) throws IOException {
        // The stream's content is read by IOTools.readFile and decoded as text in CHARSET. The
        // resulting Base64 is parsed back into bytes, which the wrapped codec reads from memory.
        String data = StringTools.decode(IOTools.readFile(in), CHARSET);
        ByteArrayInputStream encoded = new ByteArrayInputStream(Base64Format.parseData(data));
        return base.read(encoded);
    }

    private static char[] stringToChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = decoded.length; i < length; ++i) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 41;
                    break;
                case 1:
                    decoded[i] ^= 25;
                    break;
                case 2:
                    decoded[i] ^= 23;
                    break;
                case 3:
                    decoded[i] ^= 21;
                    break;
                case 4:
                    decoded[i] ^= 67;
                    break;
            }
        }
        return new String(decoded).intern();
    }
}
