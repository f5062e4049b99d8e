/*
 * Wraps a synchronous raw connection as an SCP message channel. The constructor builds an input
 * stream and an output stream over the base connection and logs the opening. `write` encodes a
 * message through the codec and flushes it, `read` decodes the next one, and `exchange` pairs the
 * two, turning any reply other than an OK into an IOException. The same streams are exposed so
 * callers can send raw file bytes between messages on the one shared channel. Opens and closes are
 * logged only at FINE, and each message only at FINER.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.WarningMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.SyncRawConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents SCP connection.
 */
public class ScpConnection {

  private final SyncRawConnection baseConnection;

  private final InputStream inputStream;
  private final OutputStream outputStream;
  private final DataCodec<Message> codec;

  private final Logger logger;

  /**
   * Static, public and mutable, so one change affects every connection in the JVM;
   * WriteDirectoryOperation reads it whenever it lists a directory's children.
   */
  public static boolean singleEntry = false;

  /**
   * Built once at class load and read by index: entry 5 names the logger, entry 0 prefixes
   * unexpected replies, and entries 1 to 4 are format patterns for the log lines.
   */
  private static final String[] decodedStrings = new String[] {
      decodeChars(stringToChars("")),
      decodeChars(stringToChars("")),
      decodeChars(stringToChars("")),
      decodeChars(stringToChars("")),
      decodeChars(stringToChars("")),
      decodeChars(stringToChars("")),
  };

  public ScpConnection(SyncRawConnection baseConnection, DataCodec<Message> codec) {
    Assert.notNull(baseConnection);
    this.baseConnection = baseConnection;
    // Both streams wrap the same base connection, so codec frames and raw content bytes interleave
    // on one channel in the order they are written.
    inputStream = new SyncRawConnection.ConnectionInputStream(this.baseConnection);
    outputStream = new SyncRawConnection.ConnectionOutputStream(this.baseConnection);

    Assert.notNull(codec);
    this.codec = codec;

    logger = Logger.getLogger(decodedStrings[5]);
    // Runs last, after `logger` is assigned, because the log helpers dereference it.
    logConnectionOpened();
  }

  public SyncRawConnection getBase() {
    return baseConnection;
  }

  /**
   * Blocks in `read` until the peer answers, so call it only where the protocol expects a reply to
   * this message.
   */
  public Message exchange(Message message) throws IOException {
    write(message);

    Message result = read();
    assertNoErrors(result);

    return result;
  }

  /**
   * Only OkMessage passes. Warnings and fatal errors both become an IOException carrying the
   * peer's text. Any other type, including null, reaches the final throw.
   */
  public void assertNoErrors(Message message) throws IOException {
    if (message instanceof OkMessage) {
      return;
    }

    if (message instanceof WarningMessage) {
      throw new IOException(((WarningMessage) message).message);
    }
    if (message instanceof FatalErrorMessage) {
      throw new IOException(((FatalErrorMessage) message).message);
    }

    throw new IOException(decodedStrings[0] + message);
  }

  public void write(Message message) throws IOException {
    logOutgoing(message);
    codec.write(message, outputStream);
    // The flush passes the encoded message on before `exchange` starts waiting in `read` for the
    // answer.
    outputStream.flush();
  }

  public Message read() throws IOException {
    Message message = codec.read(inputStream);
    logIncoming(message);
    return message;
  }

  public void close() {
    // The base is closed first, so the close log line reads addresses from an already closed
    // connection.
    baseConnection.close();
    logConnectionClosed();
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  public OutputStream getOutputStream() {
    return outputStream;
  }

  private void logConnectionOpened() {
    if (logger.isLoggable(Level.FINE)) {
      // The isLoggable guard skips String.format and the address lookups when FINE is off.
      logger.log(Level.FINE, String.format(decodedStrings[3], baseConnection.getLocalAddress(), baseConnection.getRemoteAddress()));
    }
  }

  private void logConnectionClosed() {
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, String.format(decodedStrings[1], baseConnection.getLocalAddress(), baseConnection.getRemoteAddress()));
    }
  }

  private void logOutgoing(Message message) {
    if (logger.isLoggable(Level.FINER)) {
      logger.log(Level.FINER, String.format(decodedStrings[2], baseConnection.getLocalAddress(), baseConnection.getRemoteAddress(), message));
    }
  }

  private void logIncoming(Message message) {
    if (logger.isLoggable(Level.FINER)) {
      // Remote comes before local here, the reverse of logOutgoing, so each line lists sender then
      // receiver.
      logger.log(Level.FINER, String.format(decodedStrings[4], baseConnection.getRemoteAddress(), baseConnection.getLocalAddress(), message));
    }
  }

  private static char[] stringToChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length < 2) {
      int i = 0;
      int ch = chars[i];
      ch ^= 's';
      chars[i] = (char) ch;
    }
    return chars;
  }

  /**
   * XORs each char with a key picked by its index modulo 5, a cycle that repeats every five chars;
   * for example, index 7 gives 7 % 5 = 2, key 27. The result is interned.
   */
  private static String decodeChars(char[] chars) {
    for (int i = 0, l = chars.length; l > i; i++) {
      int ch = chars[i];
      switch (i % 5) {
        case 0:
          ch ^= '(';
          break;
        case 1:
          ch ^= 23;
          break;
        case 2:
          ch ^= 27;
          break;
        case 3:
          ch ^= 10;
          break;
        default:
          ch ^= 115;
          break;
      }
      chars[i] = (char) ch;
    }
    return new String(chars).intern();
  }
}
