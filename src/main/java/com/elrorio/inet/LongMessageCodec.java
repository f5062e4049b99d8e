/*
 * Serialises OffsetReply as a big-endian int type followed by a big-endian long offset. read and
 * write use the same field order. write casts its argument, so any other AbstractEndpoint fails
 * with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongMessageCodec implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream stream) throws IOException {

        int type = IntCodec.readBigEndianValue(stream);
        // The value read here becomes the reply's offset.
        long length = LongCodec.readBigEndianValue(stream);

        return new OffsetReply(type, length);
    }

    public void write(AbstractEndpoint msg, OutputStream stream) throws IOException {

        OffsetReply message = (OffsetReply)msg;

        IntCodec.writeBigEndianValue(message.type, stream);
        LongCodec.writeBigEndianValue(message.offset, stream);
    }
}
