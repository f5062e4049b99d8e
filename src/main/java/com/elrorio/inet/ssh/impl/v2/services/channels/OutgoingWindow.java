/*
 * Counts how many bytes this side may still send on a channel, with every access synchronized on
 * the instance. Window adjust messages raise the count through increase, which wakes threads
 * waiting on this object. ChannelOutputStream lowers it by each piece it sends.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.util.Assert;

public class OutgoingWindow
{

  private int size;
  private static final String message = decodeXor(toXorChars(""));

  public OutgoingWindow(long initialSize) {
    Assert.greaterOrEqual(initialSize, 0L, message);
    this.size = ((int)initialSize);
  }

  public synchronized int getValue() {
    return this.size;
  }

  public synchronized void increase(int bytes) {
    // Negative amounts are rejected by the assertion rather than silently shrinking the window.
    Assert.greaterOrEqual(bytes, 0L, message);
    this.size += bytes;
    notifyAll();
  }

  /**
   * No notify is needed, since lowering the count never lets a waiting writer proceed.
   */
  public synchronized void decrease(int bytes) {
    Assert.greaterOrEqual(bytes, 0L, message);
    this.size -= bytes;
  }

  private static char[] toXorChars(String plainText)
  {
    char[] chars = plainText.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ '\f');
    }
    return chars;
  }

  private static String decodeXor(char[] encoded)
  {
    for (int i = 0; i < encoded.length; i++) {
      int key = 0;
      switch (i % 5) {
      case 0:
        key = 13;
        break;
      case 1:
        key = 101;
        break;
      case 2:
        key = 110;
        break;
      case 3:
        key = 1;
        break;
      default:
        key = 12;
      }
      encoded[i] = (char)(encoded[i] ^ key);
    }
    return new String(encoded).intern();
  }
}
