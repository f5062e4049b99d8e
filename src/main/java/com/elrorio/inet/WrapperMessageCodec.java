/*
 * Codec that wraps the FileEntry2 read by a ProfileCodec in a FileInfoMessage and, on write,
 * passes the message's file back through that same codec.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WrapperMessageCodec extends AbstractDataCodec {
  private final ProfileCodec codec = new ProfileCodec();

  public Message2 read(InputStream in) throws IOException {
    FileEntry2 file = codec.read(in);
    return new FileInfoMessage(file);
  }

  public void write(Message2 msg, OutputStream out) throws IOException {
    // Any other message type makes this cast throw ClassCastException before anything is written.
    FileInfoMessage wrapper = (FileInfoMessage) msg;
    codec.write(wrapper.file, out);
  }
}
