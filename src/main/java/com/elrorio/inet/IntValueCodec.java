/*
 * Codec for CountMessage values sent as one big-endian int. write casts its argument, so any other
 * Message2 type raises ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntValueCodec extends AbstractDataCodec {

    public Message2 read(InputStream din) throws IOException {
        int value = IntCodec.readBigEndianValue(din);
        return new CountMessage(value);
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        IntCodec.writeBigEndianValue(((CountMessage) message).value, out);
    }
}
