package com.elrorio.util.tar.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Codec of the tar size and modification time fields: octal digits ended by a single space.
 */
public class SizeTimeCodec extends NumberCodec {

    public SizeTimeCodec(int length) {
        super(length);
    }

    protected void writeEOD(OutputStream stream) throws IOException {
        stream.write(' ');
    }

    protected long getDataLength() {
        // One byte is kept for the trailing space, so a 12-byte field holds 11 digits.
        return length - 1;
    }
}
