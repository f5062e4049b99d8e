/*
 * Serializes DimensionsMessage as exactly four big-endian ints, sixteen bytes per message, in the
 * order type, width, height, depth. read builds a new DimensionsMessage from the four values in
 * that same order, so reordering either method breaks the other.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuadIntCodec implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream inputStream) throws IOException {
        int type = IntCodec.readBigEndianValue(inputStream);
        int width = IntCodec.readBigEndianValue(inputStream);
        int height = IntCodec.readBigEndianValue(inputStream);
        int depth = IntCodec.readBigEndianValue(inputStream);
        return new DimensionsMessage(type, width, height, depth);
    }

    public void write(AbstractEndpoint message, OutputStream outputStream) throws IOException {
        // write accepts only DimensionsMessage; any other AbstractEndpoint subtype fails this cast
        // with ClassCastException.
        DimensionsMessage dimensionsMessage = (DimensionsMessage) message;
        IntCodec.writeBigEndianValue(dimensionsMessage.type, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.width, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.height, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.depth, outputStream);
    }
}
