package com.elrorio.util.tar.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Codec of the tar header checksum: octal digits ended by a zero byte and a space.
 */
public class ChecksumCodec extends NumberCodec {

    public ChecksumCodec(int length) {
        super(length);
    }

    protected void writeEOD(OutputStream stream) throws IOException {
        // The zero byte must come before the space.
        stream.write((byte) 0);
        stream.write(' ');
    }
}
