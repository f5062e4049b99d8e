/*
 * Codec that consumes nothing from the stream, returning a new MarkerMessage on each read, and
 * writes no bytes for any message.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NullMessageCodec extends AbstractDataCodec {
  public Message2 read(InputStream in) throws IOException {
    return new MarkerMessage();
  }

  public void write(Message2 msg, OutputStream out) throws IOException {}
}
