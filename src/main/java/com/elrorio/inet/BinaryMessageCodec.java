/*
 * Reads and writes BinaryMessage payloads as big-endian byte arrays through ShortByteArrayCodec.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryMessageCodec extends AbstractDataCodec {

    public Message2 read(InputStream in) throws IOException {
        byte[] payload = ShortByteArrayCodec.readBigEndianValue(in);
        return new BinaryMessage(payload);
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        // The cast throws ClassCastException if any other Message2 subtype is passed in.
        ShortByteArrayCodec.writeBigEndianValue(((BinaryMessage) message).payload, out);
    }

}
