/*
 * Codec for a message with no body: reading consumes no input and yields a new
 * ConnectionProcessor, and writing emits no bytes.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec extends AbstractDataCodec
{
    public Message2 read(InputStream input) throws IOException
    {
        return new ConnectionProcessor();
    }


    public void write(Message2 message, OutputStream output) throws IOException
    {

    }
}
