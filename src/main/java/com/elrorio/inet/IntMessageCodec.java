/*
 * Codec for IntegerMessage whose body is exactly its value as one four-byte big-endian int. read
 * and write are symmetric, and write accepts only IntegerMessage because of its cast.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageCodec extends AbstractDataCodec {

    public Message2 read(InputStream inputStream) throws IOException {
        int value = IntCodec.readBigEndianValue(inputStream);
        return new IntegerMessage(value);
    }

    public void write(Message2 message, OutputStream outputStream) throws IOException {
        IntCodec.writeBigEndianValue(((IntegerMessage) message).value, outputStream);
    }
}
