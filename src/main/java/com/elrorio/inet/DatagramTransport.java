/*
 * Sends and receives endpoint messages over one datagram socket, encoding and decoding them with
 * one codec through a sender and a receiver sized alike. A lock serializes sends so concurrent
 * callers do not interleave on the sender; receive takes no lock. Any failure in either direction
 * is rethrown as an IOException. Each message is logged at FINEST, or at FINER when its exact
 * class is not one of three excluded types, and the static RateController.verbose flag decides
 * whether a FINEST log also tries FINER.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatagramTransport implements MessageTransport {
  private final DatagramSocket socket;
  private final InetSocketAddress localAddress;
  private final DatagramSender writer;
  private final DatagramReceiver reader;
  private final Lock lock;
  private final Logger logger;

  public DatagramTransport(DatagramSocket socket, DataCodec<AbstractEndpoint> codec, int size) {
    Parameters.assertNotNull(socket);
    this.socket = socket;
    // Captured once; getLocalSocketAddress returns null for an unbound socket.
    this.localAddress = (InetSocketAddress) this.socket.getLocalSocketAddress();
    writer = new DatagramSender(codec, size);
    reader = new DatagramReceiver(codec, size);
    lock = new ReentrantLock();
    // The logger is named by an entry of the static labels table, which is filled before any
    // constructor runs.
    logger = Logger.getLogger(labels[1]);
  }

  public InetSocketAddress getLocalAddress() {
    return localAddress;
  }

  public void send(AbstractEndpoint ep) throws IOException {
    // The lock is taken before the try, so the finally unlock runs only once the lock is held.
    lock.lock();
    try {
      logSent(ep);
      writer.send(ep, socket);
    } catch (Throwable t) {
      // Anything thrown, including runtime errors from the codec or logging, reaches the caller as
      // an IOException.
      throw IOTools.ioException(t);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Blocks in the socket until a datagram arrives; unlike send it holds no lock.
   */
  public AbstractEndpoint receive() throws IOException {
    try {
      AbstractEndpoint ep = reader.receive(socket);
      logReceived(ep);
      return ep;
    } catch (Throwable t) {
      throw IOTools.ioException(t);
    }
  }

  public void close() {
    // Closing the socket makes a thread blocked in receive throw, and that error goes through
    // receive's catch block.
    IOTools.close(socket);
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append(labels[3])
        .append(socket)
        .append('}')
        .toString();
  }

  private static final String[] labels = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  /**
   * With FINEST enabled the message is logged once and the method returns unless
   * RateController.verbose is set; otherwise it is logged at FINER only for classes
   * isLoggableMessage accepts.
   */
  private void logSent(AbstractEndpoint ep) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.log(
          Level.FINEST, String.format(labels[0], localAddress, ep.remoteAddress, ep));
      if (!RateController.verbose) return;
    }
    if (logger.isLoggable(Level.FINER) && isLoggableMessage(ep)) {
      logger.log(
          Level.FINER, String.format(labels[0], localAddress, ep.remoteAddress, ep));
    }
  }

  private void logReceived(AbstractEndpoint ep) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.log(
          Level.FINEST, String.format(labels[2], localAddress, ep.localAddress, ep));
      if (!RateController.verbose) return;
    }
    if (logger.isLoggable(Level.FINER) && isLoggableMessage(ep)) {
      logger.log(Level.FINER, String.format(labels[2], localAddress, ep.localAddress, ep));
    }
  }

  /**
   * Compares exact classes rather than using instanceof, so subclasses of PayloadMessage2,
   * OffsetMessage or OffsetReply are still logged.
   */
  private boolean isLoggableMessage(AbstractEndpoint ep) {
    Class c = ep.getClass();
    return (c != PayloadMessage2.class) && (c != OffsetMessage.class) && (c != OffsetReply.class);
  }

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 74;
    return data;
  }

  /**
   * XORs each char with a five-entry key cycled by index, then interns the result.
   */
  private static String decodeString(char[] data) {
    for (int _len = data.length, i = _len, j = 0; i > j; j++)
      data[j] ^=
          new int[] {101, 108, 29, 25, 74}[j % new int[] {101, 108, 29, 25, 74}.length];
    return new String(data).intern();
  }
}
