/*
 * Reads and writes IntValueMessage as a single big-endian int through IntCodec.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CountMessageCodec extends AbstractDataCodec {

    public Message2 read(InputStream in) throws IOException {
        return new IntValueMessage(IntCodec.readBigEndianValue(in));
    }

    public void write(Message2 m, OutputStream out) throws IOException {
        // Casts first, so any other Message2 type fails with ClassCastException.
        IntCodec.writeBigEndianValue(((IntValueMessage) m).value, out);
    }
}
