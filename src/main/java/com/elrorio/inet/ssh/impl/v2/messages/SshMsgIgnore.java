/*
 * Holds an SSH ignore message's payload bytes and labels the message for text output; the
 * parameter text shows only the id, never the payload. Labels are masked constants restored once
 * at class load, and accept dispatches to the nested Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

/**
 * This class represents SSH_MSG_IGNORE message.
 */
public final class SshMsgIgnore extends SshMsg
{
  private final byte[] data;
  private static final String[] strings = {unmask(prepare("")), unmask(prepare(""))};

  public SshMsgIgnore(ConnectionContext2 context, byte[] data)
  {
    super(context);
    // Unlike the other messages here, data is stored without a null check, so getData may return
    // null.
    this.data = data;
  }

  public byte[] getData()
  {
    return data;
  }

  @Override
  public String getName()
  {
    return strings[1];
  }

  @Override
  public String getParametersString()
  {
    return strings[0] + id;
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
      // Only inputs shorter than two chars change: their first char is XORed with 0x5e.
      chars[0] ^= 0x5e;
    }
    return chars;
  }

  // Restores a masked string constant by XOR with a repeating five-value key.
  private static String unmask(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        // Indexes 0, 5, 10 and so on use key 111; for example, 5 % 5 = 0.
        case 0:
          key = 111;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 25;
          break;
        default:
          key = 94;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static interface Handler extends EventHandler
  {
    public void handle(SshMsgIgnore msg);
  }
}
