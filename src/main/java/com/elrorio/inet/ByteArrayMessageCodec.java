/*
 * Serializes PayloadMessage2 as four big-endian ints (type, sourceId, targetId, flags) followed by
 * a byte payload in ShortByteArrayCodec's format, and read rebuilds it in the same order. read may
 * increment the static AbstractEndpoint.totalCount when AbstractEvent.toggleFlag is set. write
 * flips that flag when the count is non-zero, so both methods share static state with other
 * classes.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.ShortByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayMessageCodec implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream inputStream) throws IOException {
        int counter = AbstractEndpoint.totalCount;
        int type = IntCodec.readBigEndianValue(inputStream);
        int sourceId = IntCodec.readBigEndianValue(inputStream);
        int targetId = IntCodec.readBigEndianValue(inputStream);
        int flags = IntCodec.readBigEndianValue(inputStream);
        // How the payload's length is framed is decided by ShortByteArrayCodec.
        byte[] values = ShortByteArrayCodec.readBigEndianValue(inputStream);
        PayloadMessage2 payloadMessage = new PayloadMessage2(type, sourceId, targetId, flags, values);
        if (AbstractEvent.toggleFlag) {
            counter++;
            AbstractEndpoint.totalCount = counter;
        }
        return payloadMessage;
    }

    public void write(AbstractEndpoint message, OutputStream outputStream) throws IOException {
        int counter = AbstractEndpoint.totalCount;
        // write accepts only PayloadMessage2; any other AbstractEndpoint fails this cast.
        PayloadMessage2 dimensionsMessage = (PayloadMessage2) message;
        IntCodec.writeBigEndianValue(dimensionsMessage.type, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.sourceId, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.targetId, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.flags, outputStream);
        ShortByteArrayCodec.writeBigEndianValue(dimensionsMessage.payload, outputStream);
        if (counter != 0) {
            AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
        }
    }
}
