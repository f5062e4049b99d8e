/*
 * Codec that reads and writes a ValueMessage as one big-endian int through IntCodec; write casts
 * its argument to ValueMessage, so any other Message2 type fails there.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageSerializer extends AbstractDataCodec {

    public Message2 read(InputStream in) throws IOException {
        int value = IntCodec.readBigEndianValue(in);
        return new ValueMessage(value);
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        IntCodec.writeBigEndianValue(((ValueMessage) message).value, out);
    }
}
