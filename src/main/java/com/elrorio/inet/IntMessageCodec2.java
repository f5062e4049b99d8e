/*
 * Reads and writes a StatusMessage as one big-endian int: read wraps the int in a new
 * StatusMessage, and write emits the message's type field.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageCodec2 implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream is) throws IOException {
        int value = IntCodec.readBigEndianValue(is);
        return new StatusMessage(value);
    }

    public void write(AbstractEndpoint data, OutputStream os) throws IOException {
        StatusMessage message = (StatusMessage) data;
        IntCodec.writeBigEndianValue(message.type, os);
    }
}
