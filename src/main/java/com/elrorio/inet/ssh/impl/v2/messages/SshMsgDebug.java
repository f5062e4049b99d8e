/*
 * Holds an SSH debug message: a display flag plus message and tag byte arrays, which are decoded
 * to text on demand. The labels used by getName and getParametersString come from a table of
 * masked constants, restored once at class load by prepare and then unmask. accept hands the
 * message to a handler that must implement the nested Handler interface.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * This class represents SSH_MSG_DEBUG message.
 * <p/>
 * The SSH_MSG_DEBUG message transmits additional information that may
 * assist in debugging.
 */
public final class SshMsgDebug extends SshMsg
{
  private final boolean alwaysDisplay;
  private final byte[] message;
  private final byte[] tag;
  /**
   * Index 0 is passed to every StringTools.decode call, index 5 is the name, and indexes 1 to 4
   * are the labels placed between values in getParametersString.
   */
  private static final String[] strings = {unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare(""))};

  public SshMsgDebug(ConnectionContext2 context, boolean alwaysDisplay, byte[] message, byte[] tag)
  {
    super(context);
    this.alwaysDisplay = alwaysDisplay;
    // The array reference is kept as given, so later changes made by the caller show through
    // getMessage.
    Assert.notNull(message);
    this.message = message;
    Assert.notNull(tag);
    this.tag = tag;
  }

  public boolean isAlwaysDisplay()
  {
    return alwaysDisplay;
  }

  public byte[] getMessage()
  {
    return message;
  }

  public String getMessageString()
  {
    return StringTools.decode(message, strings[0]);
  }

  public byte[] getTag()
  {
    return tag;
  }

  public String getTagString()
  {
    return StringTools.decode(tag, strings[0]);
  }

  @Override
  public String getName()
  {
    return strings[5];
  }

  @Override
  public String getParametersString() {
    // Yields label 1, id, label 2, the flag, label 3, the message text, label 4, then the tag
    // text.
    return strings[1] + id + strings[2] + alwaysDisplay + strings[3] + getMessageString() + strings[4] + getTagString();
  }

  @Override
  protected void accept(EventHandler handler)
  {
    ((Handler)handler).handle(this);
  }

  private static char[] prepare(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x37;
    }
    return chars;
  }

  // Restores a masked string constant by XOR with a repeating five-value key.
  private static String unmask(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles every five chars: index 7 gives 7 % 5 = 2, so key 57.
      switch (i % 5) {
        case 0:
          key = 69;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 57;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 55;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static interface Handler extends EventHandler
  {
    public void handle(SshMsgDebug msg);
  }
}
