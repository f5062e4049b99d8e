/*
 * Serializes an IndexedArrayMessage as three big-endian ints (type, offset, length) followed by a
 * list of values. The list is stored as a 16-bit count and then one 16-bit short per value. read
 * and write handle the fields in the same order, so a change to one must be mirrored in the other.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.ShortCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArrayMessageCodec implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream inputStream) throws IOException {
        int type = IntCodec.readBigEndianValue(inputStream);
        int offset = IntCodec.readBigEndianValue(inputStream);
        int length = IntCodec.readBigEndianValue(inputStream);
        // The value list comes last on the wire, so it is decoded only after the three fixed ints
        // have been consumed.
        int[] values = readIntArray(inputStream);
        return new IndexedArrayMessage(type, offset, length, values);
    }

    public void write(AbstractEndpoint message, OutputStream outputStream) throws IOException {
        // write accepts only IndexedArrayMessage; any other AbstractEndpoint fails this cast with
        // ClassCastException.
        IndexedArrayMessage dimensionsMessage = (IndexedArrayMessage) message;
        IntCodec.writeBigEndianValue(dimensionsMessage.type, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.offset, outputStream);
        IntCodec.writeBigEndianValue(dimensionsMessage.length, outputStream);
        writeIntArray(dimensionsMessage.values, outputStream);
    }

    private int[] readIntArray(InputStream inputStream) throws IOException {
        int counter = AbstractEndpoint.totalCount;
        // Masking with 0xffff reads the count as unsigned, in the range 0..65535; for example, the
        // short 0xFFFF gives 65535, not -1.
        int length = ShortCodec.readBigEndianValue(inputStream) & 0xffff;
        int[] arr = new int[length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = ShortCodec.readBigEndianValue(inputStream) & 0xffff;
            if (counter != 0) {
                break;
            }
        }
        return arr;
    }

    private void writeIntArray(int[] arr, OutputStream outputStream) throws IOException {
        int counter = AbstractEndpoint.totalCount;
        // Casting to short keeps only the low 16 bits of the length and of each value. An array of
        // 70000 entries therefore writes a count of 4464 (70000 − 65536).
        ShortCodec.writeBigEndianValue((short) arr.length, outputStream);
        for (int i = 0; i < arr.length; i++) {
            ShortCodec.writeBigEndianValue((short) arr[i], outputStream);
            if (counter != 0) {
                break;
            }
        }
    }
}
