/*
 * Serialises DataMessage as a big-endian int type followed by raw payload bytes, with no length
 * prefix. read sizes the payload from stream.available(), so the stream must hold exactly one
 * message's remaining bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessageCodec implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream stream) throws IOException {

        int type = IntCodec.readBigEndianValue(stream);

        byte[] data = IOTools.read(new byte[stream.available()], stream);

        return new DataMessage(type, data);
    }

    public void write(AbstractEndpoint msg, OutputStream stream) throws IOException {

        // Any other AbstractEndpoint passed here fails with ClassCastException.
        DataMessage message = (DataMessage)msg;

        IntCodec.writeBigEndianValue(message.type, stream);

        stream.write(message.data);
    }
}
