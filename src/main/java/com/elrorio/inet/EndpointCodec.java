/*
 * Encodes an endpoint as one big-endian int. read wraps that int in a ResultMessage, and write
 * casts its argument to ResultMessage and writes its type field.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndpointCodec implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream in) throws IOException {
        int value = IntCodec.readBigEndianValue(in);
        AbstractEndpoint message = new ResultMessage(value);
        return message;
    }

    public void write(AbstractEndpoint message, OutputStream out) throws IOException {
        IntCodec.writeBigEndianValue(((ResultMessage) message).type, out);
    }
}
