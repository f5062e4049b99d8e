/*
 * Serializes a ThrottledRequest in this order: a short-string name, the delay in milliseconds as a
 * big-endian long, the rate in bits per second as a big-endian long, then the split and keep-alive
 * flags. read and write handle the fields in the same order, and they must stay aligned for a
 * round trip to rebuild the request.
 */
package com.elrorio.inet;

import com.elrorio.util.BitRate;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RateMessageCodec extends AbstractDataCodec
{
    public Message2 read(InputStream stream) throws IOException
    {
        // typeTag is passed to ShortStringCodec when reading, matching the tag that write uses for
        // the name.
        String name = ShortStringCodec.readBigEndianValue(typeTag, stream);
        long delayMillis = LongCodec.readBigEndianValue(stream);
        // The rate travels as a plain bits-per-second long and is rebuilt with BitRate.bitps, the
        // inverse of toBitps in write.
        BitRate rate = BitRate.bitps(LongCodec.readBigEndianValue(stream));
        boolean allowSplit = BooleanCodec.readValue(stream);
        boolean keepAlive = BooleanCodec.readValue(stream);

        return new ThrottledRequest(name, delayMillis, rate, allowSplit, keepAlive);
    }


    public void write(Message2 message, OutputStream stream) throws IOException
    {
        // Only ThrottledRequest can be written; any other message type throws ClassCastException.
        ThrottledRequest request = (ThrottledRequest)message;
        ShortStringCodec.writeBigEndianValue(request.name, typeTag, stream);
        LongCodec.writeBigEndianValue(request.delayMillis, stream);
        LongCodec.writeBigEndianValue(request.rate.toBitps(), stream);
        BooleanCodec.writeValue(request.allowSplit, stream);
        BooleanCodec.writeValue(request.keepAlive, stream);
    }


    private static char[] toXorChars(String v)
    {
        char[] array = v.toCharArray();

        if (array.length < 2)
        {
            array[0] = (char)(array[0] ^ 0x0f);
        }

        return array;
    }


    private static String fromXorChars(char[] data)
    {
        char[] array = data;

        for (int i = 0, l = array.length; i < l; i++)
        {
            array[i] = (char)(array[i] ^ XOR_KEY[i % 5]);
        }

        return new String(array).intern();
    }


    private static final char[] XOR_KEY = {87, 11, 90, 63, 15};
    private static final String typeTag = fromXorChars(toXorChars(""));
}
