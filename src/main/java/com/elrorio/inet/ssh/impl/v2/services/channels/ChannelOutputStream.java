/*
 * Turns written bytes into channel data pieces that respect both the packet size and the peer's
 * outgoing window. Bytes collect in a one-packet buffer. When that buffer fills or flush is
 * called, the buffered bytes are cut into pieces no larger than the current window and packet
 * size. Before each piece it waits for window credit, then debits the window and hands the piece
 * to the DataReceiver with this stream's number. close only stops the stream and wakes waiting
 * writers.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream
{

  private final Long streamNo;
  private final OutgoingWindow out2;
  private final byte[] bytes;
  private final int packetSize;
  private final DataReceiver dataReceiver;
  private int count;
  private volatile boolean closed;
  private static final String[] strings;

  public ChannelOutputStream(Long streamNo, OutgoingWindow window, long packetSize, DataReceiver dataReceiver)
  {
    this.streamNo = streamNo;
    Assert.notNull(window);
    this.out2 = window;
    Assert.greater(packetSize, 0L, strings[1]);
    this.packetSize = ((int)packetSize);
    Assert.notNull(dataReceiver);
    this.dataReceiver = dataReceiver;
    // The buffer holds one packet; flushIfFull empties it whenever it fills, so count stays below
    // its length between calls.
    this.bytes = new byte[this.packetSize];
  }

  /**
   * Holds the window's monitor for the whole loop; the wait inside awaitWindow releases it so that
   * OutgoingWindow.increase can run. Example: with 100 bytes buffered, a window of 30 and a packet
   * size of 64, a 30-byte piece is sent first; after more credit the remaining 70 go out as 64 and
   * then 6, if the window allows. If awaitWindow throws, count is not reset.
   */
  public synchronized void flush()
    throws IOException
  {
    synchronized (this.out2) {
      int offset = 0;
      while (offset < this.count) {
        awaitWindow();
        byte[] array = new byte[clampChunkSize(this.count - offset)];
        System.arraycopy(this.bytes, offset, array, 0, array.length);
        offset += array.length;
        this.out2.decrease(array.length);
        this.dataReceiver.put(this.streamNo, array);
      }
      this.count = 0;
    }
  }

  public synchronized void write(int value) throws IOException {
    this.bytes[(this.count++)] = ((byte)value);
    flushIfFull();
  }

  /**
   * Copies the input in pieces that fit the buffer's free space, flushing each time the buffer
   * fills; a remainder shorter than a packet stays buffered until flush.
   */
  public synchronized void write(byte[] array, int offset, int length) throws IOException
  {
    Assert.isValidArray(array, offset, length);
    while (length > 0) {
      int avail = this.bytes.length - this.count;
      int chunk = avail > length ? length : avail;
      System.arraycopy(array, offset, this.bytes, this.count, chunk);
      offset += chunk;
      length -= chunk;
      this.count += chunk;
      flushIfFull();
    }
  }

  /**
   * Only marks the stream closed and wakes writers waiting for window credit; bytes still buffered
   * are not sent, and any later flush with buffered bytes throws from awaitWindow.
   */
  public void close() {
    this.closed = true;
    synchronized (this.out2) {
      this.out2.notifyAll();
    }
  }

  private void flushIfFull() throws IOException {
    if (this.count == this.bytes.length)
      flush();
  }

  // Waits until the remote side opens the window; fails if the stream gets closed meanwhile.
  private void awaitWindow() throws IOException
  {
    while ((!this.closed) && (this.out2.getValue() == 0))
      try {
        this.out2.wait();
      }
      catch (Exception e)
      {
      }

    // Checked even when window credit is available, so a flush after close fails instead of
    // sending.
    if (this.closed)
      throw new IOException(strings[0]);
  }

  /**
   * awaitWindow has already made the window positive, so the piece is at least one byte.
   */
  private int clampChunkSize(int fragmentSize) {
    fragmentSize = Math.min(fragmentSize, this.out2.getValue());
    return Math.min(fragmentSize, this.packetSize);
  }

  static
  {
    String[] s = new String[2];
    s[0] = decodeXor(toXorChars(""));
    s[1] = decodeXor(toXorChars(""));
    strings = s;
  }

  private static char[] toXorChars(String plainText)
  {
    char[] chars = plainText.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 0x3F);
    }
    return chars;
  }

  private static String decodeXor(char[] encoded)
  {
    for (int i = 0; i < encoded.length; i++) {
      int key = 0;
      switch (i % 5) {
      case 0:
        key = 110;
        break;
      case 1:
        key = 80;
        break;
      case 2:
        key = 9;
        break;
      case 3:
        key = 1;
        break;
      default:
        key = 63;
      }
      encoded[i] = (char)(encoded[i] ^ key);
    }
    return new String(encoded).intern();
  }

  public static abstract interface DataReceiver
  {
    public abstract void put(Long streamNo, byte[] data);
  }
}
