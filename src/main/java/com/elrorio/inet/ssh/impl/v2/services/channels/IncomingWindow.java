/*
 * Tracks how many more bytes the peer may send on one channel. Received data lowers the count, and
 * adjust sends a window adjust message to raise it again. The class has no locking of its own, so
 * its callers' locks are what serialise updates.
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.Assert;

public class IncomingWindow
{

  /**
   * Level the window is raised to by a top-up. MIN_WINDOW_SIZE is the level that both the window
   * and the unread data must be at or below for adjust to send.
   */
  public static final int MAX_WINDOW_SIZE = 129472;
  public static final int MIN_WINDOW_SIZE = 32368;
  private final ConnectionContext2 session;
  private final long remoteNo;
  private int size;
  private static final String[] strings;

  public IncomingWindow(ConnectionContext2 session, long remoteNo, long initialSize) {
    Assert.notNull(session);
    this.session = session;
    this.remoteNo = remoteNo;
    Assert.greaterOrEqual(initialSize, 0L, strings[1]);
    this.size = ((int)initialSize);
  }

  public int getValue() {
    return this.size;
  }

  public void decrease(int bytes) {
    Assert.greaterOrEqual(bytes, 0L, strings[0]);
    this.size -= bytes;
  }

  // Once both the window and the unread data are at or below the minimum, grows the window back to the maximum.
  public void adjust(int available) {
    if ((this.size > 32368) || (available > 32368)) {
      return;
    }
    // Example: a window of 30000 with 1000 unread bytes gives 129472 - 30000 = 99472, so the
    // window returns to 129472. When unread data exceeds the window, the increment is smaller and
    // the window ends below the maximum.
    int increment = MAX_WINDOW_SIZE - Math.max(this.size, available);
    new SshMsgChannelWindowAdjust(this.session, this.remoteNo, increment).send();
    this.size += increment;
  }

  public String toString() {
    return strings[3] + this.remoteNo +
      strings[2] + this.size + '}';
  }

  static
  {
    String[] s = new String[4];
    s[0] = decodeXor(toXorChars(""));
    s[1] = decodeXor(toXorChars(""));
    s[2] = decodeXor(toXorChars(""));
    s[3] = decodeXor(toXorChars(""));
    strings = s;
  }

  private static char[] toXorChars(String plainText)
  {
    char[] chars = plainText.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ ' ');
    }
    return chars;
  }

  private static String decodeXor(char[] encoded)
  {
    for (int i = 0; i < encoded.length; i++) {
      int key = 0;
      switch (i % 5) {
      case 0:
        key = 79;
        break;
      case 1:
        key = 43;
        break;
      case 2:
        key = 70;
        break;
      case 3:
        key = 28;
        break;
      default:
        key = 32;
      }encoded[i] = (char)(encoded[i] ^ key);
    }
    return new String(encoded).intern();
  }
}
