/*
 * Codec for ControlMessage, bound to type id 6 in MessageRegistryCodec: the body is one big-endian
 * int holding the message's type field, read back into a new ControlMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntValueCodec2 implements DataCodec<AbstractEndpoint> {

    public AbstractEndpoint read(InputStream source) throws IOException{
        int intValue=IntCodec.readBigEndianValue(source);
        return new ControlMessage(intValue);
    }

    public void write(AbstractEndpoint message, OutputStream dest)
            throws IOException{
        // The cast throws ClassCastException for any other AbstractEndpoint; the registry routes
        // only ControlMessage here.
        ControlMessage controlMessage=(ControlMessage)message;
        IntCodec.writeBigEndianValue(controlMessage.type, dest);
    }
}
