/*
 * Encodes an OffsetMessage as its int type followed by its long offset, each big-endian, and
 * decodes it in the same order. write casts its argument, so only OffsetMessage instances can be
 * written.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeaderCodec implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream stream) throws IOException {
        // The reads must match write's order, the type first and then the offset, or the fields
        // come out swapped.
        int type = IntCodec.readBigEndianValue(stream);
        long offset = LongCodec.readBigEndianValue(stream);
        return new OffsetMessage(type, offset);
    }

    public void write(AbstractEndpoint msg, OutputStream stream) throws IOException {
        OffsetMessage message = (OffsetMessage) msg;
        IntCodec.writeBigEndianValue(message.type, stream);
        LongCodec.writeBigEndianValue(message.offset, stream);
    }
}
