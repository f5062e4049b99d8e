/*
 * Converts a BytesMessage's byte array to and from a stream through IntByteArrayCodec's big-endian
 * read and write. Writing casts the message, so any other Message2 type throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.IntByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayMessageCodec2 extends AbstractDataCodec {

    public Message2 read(InputStream in) throws IOException {
        return new BytesMessage(IntByteArrayCodec.readBigEndianValue(in));
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        IntByteArrayCodec.writeBigEndianValue(((BytesMessage) message).bytes, out);
    }
}
