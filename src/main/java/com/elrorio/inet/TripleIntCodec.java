/*
 * Writes a RangeMessage as three big-endian ints, type then offset then length, and reads three
 * ints back into a new RangeMessage. The codec is declared over AbstractEndpoint, so write casts,
 * and any other subtype throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TripleIntCodec implements DataCodec<AbstractEndpoint> {

    @Override
    public AbstractEndpoint read(InputStream input) throws IOException {
        // Reads the three ints in the order write emits them.
        int tag = IntCodec.readBigEndianValue(input);
        int value = IntCodec.readBigEndianValue(input);
        int value1 = IntCodec.readBigEndianValue(input);
        return new RangeMessage(tag, value, value1);
    }

    @Override
    public void write(AbstractEndpoint message, OutputStream output) throws IOException {
        RangeMessage loadRange = (RangeMessage)message;
        IntCodec.writeBigEndianValue(loadRange.type, output);
        IntCodec.writeBigEndianValue(loadRange.offset, output);
        IntCodec.writeBigEndianValue(loadRange.length, output);
    }
}
