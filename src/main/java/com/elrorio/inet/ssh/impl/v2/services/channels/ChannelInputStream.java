/*
 * Buffers incoming channel data as a queue of byte arrays, filled by putData from the message
 * handler and drained by blocking reads. The stream's own monitor guards the queue, the unread
 * count and the closed flag. Each arrival debits the shared IncomingWindow, and each read passes
 * the remaining unread bytes to IncomingWindow.adjust, which may re-open the window. After close,
 * new data is dropped, but buffered chunks can still be read before -1 is returned.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ChannelInputStream extends InputStream
{

  private final IncomingWindow window;
  private final List chunks;
  /**
   * Position within the first chunk; reset to 0 when that chunk is used up.
   */
  private int readOffset;
  private boolean closed;
  /**
   * Unread bytes across all queued chunks.
   */
  private int available;
  private static final String[] strings;

  public ChannelInputStream(IncomingWindow window)
  {
    Assert.notNull(window);
    this.window = window;
    this.chunks = new LinkedList();
  }

  public synchronized void putData(byte[] data)
    throws Exception
  {
    Assert.notNull(data);
    if (this.closed) return;
    if (data.length == 0) return;
    // The limit is checked before adding, so one chunk can push the total past it: 258944 buffered
    // plus a 32768-byte chunk passes and leaves 291712. The thrown exception makes Channel close
    // the channel.
    checkBufferLimit();
    this.chunks.add(data);
    this.available += data.length;
    this.window.decrease(data.length);
    notifyAll();
  }

  public synchronized int available()
  {
    return this.available;
  }

  public synchronized int read()
  {
    // awaitData reports nothing to read only once the stream is closed and empty.
    if (awaitData())
      return -1;
    // Masking turns the signed byte into the 0 to 255 range that InputStream.read requires.
    int val = ((byte[])this.chunks.get(0))[(this.readOffset++)] & 0xFF;
    discardConsumedChunk();
    this.available -= 1;
    this.window.adjust(this.available);
    return val;
  }

  /**
   * Copies from the first chunk only, so one call may return fewer bytes than are buffered: with a
   * 100-byte chunk at offset 60 and a length of 1024, it returns 40. A length of 0 still blocks
   * until data arrives or the stream closes.
   */
  public synchronized int read(byte[] bytes, int offset, int length) {
    Assert.isValidArray(bytes, offset, length);
    if (awaitData())
      return -1;
    byte[] array = (byte[])this.chunks.get(0);
    int available = array.length - this.readOffset;
    int chunkLength = length > available ? available : length;
    System.arraycopy(array, this.readOffset, bytes, offset, chunkLength);
    this.readOffset += chunkLength;
    discardConsumedChunk();
    this.available -= chunkLength;
    this.window.adjust(this.available);
    return chunkLength;
  }

  public synchronized void close() {
    this.closed = true;
    notifyAll();
  }

  public String toString()
  {
    return strings[5] + this.window +
      strings[2] + this.chunks +
      strings[4] + this.readOffset +
      strings[1] + this.closed +
      strings[3] + super.toString();
  }

  // Fails once too much unread data has been buffered.
  private void checkBufferLimit() throws Exception {
    if (this.available > 258944)
      throw new Exception(strings[0]);
  }

  /**
   * Runs after every read so an exhausted head chunk never stays at index 0 and the next read can
   * index it directly.
   */
  private void discardConsumedChunk()
  {
    byte[] array = (byte[])this.chunks.get(0);
    if (this.readOffset >= array.length) {
      this.chunks.remove(0);
      this.readOffset = 0;
    }
  }

  // Blocks until data arrives or the stream is closed; returns true if there is nothing to read.
  private boolean awaitData() {
    while ((!this.closed) && (this.chunks.size() == 0)) {
      try {
        // Woken by putData or close; interrupts are swallowed and the loop checks its condition
        // again.
        wait();
      }
      catch (Exception e)
      {
      }
    }

    return this.chunks.size() <= 0;
  }

  static
  {
    String[] s = new String[6];
    s[0] = decodeXor(toXorChars(""));
    s[1] = decodeXor(toXorChars(""));
    s[2] = decodeXor(toXorChars(""));
    s[3] = decodeXor(toXorChars(""));
    s[4] = decodeXor(toXorChars(""));
    s[5] = decodeXor(toXorChars(""));
    strings = s;
  }

  private static char[] toXorChars(String plainText)
  {
    char[] chars = plainText.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 0xB);
    }
    return chars;
  }

  private static String decodeXor(char[] encoded)
  {
    for (int i = 0; i < encoded.length; i++) {
      int key = 0;
      switch (i % 5) {
      case 0:
        key = 17;
        break;
      case 1:
        key = 11;
        break;
      case 2:
        key = 89;
        break;
      case 3:
        key = 58;
        break;
      default:
        key = 11;
      }encoded[i] = (char)(encoded[i] ^ key);
    }
    return new String(encoded).intern();
  }
}
