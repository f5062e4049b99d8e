/*
 * Codec for a message with no body: write emits nothing, and read consumes nothing and returns a
 * new DispatchMessage.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec2 extends AbstractDataCodec {

    public Message2 read(InputStream inputStream) throws IOException {
        return new DispatchMessage();
    }

    public void write(Message2 message, OutputStream outputStream) throws IOException {
    }
}
