/*
 * Codec for a body-less message: read consumes no bytes and returns a new ResponseRequest, and
 * write emits nothing.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec3 extends AbstractDataCodec {

    public Message2 read(InputStream is) throws IOException {
        return new ResponseRequest();
    }

    public void write(Message2 data, OutputStream os) throws IOException {
    }
}
