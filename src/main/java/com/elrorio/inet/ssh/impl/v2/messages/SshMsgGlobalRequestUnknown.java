/*
 * Represents a global request whose name is not handled specially, keeping the rest of its payload
 * as raw bytes. Its parameter text is the superclass text plus one masked label and a hex dump of
 * the payload. accept dispatches to the nested Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * This class represents SSH_MSG_GLOBAL_REQUEST message with unknown request name.
 */
public final class SshMsgGlobalRequestUnknown extends SshMsgGlobalRequest
{
  private final byte[] data;
  /**
   * A single masked constant, restored once at class load rather than held in a table.
   */
  private static final String label = unmask(prepare(""));

  public SshMsgGlobalRequestUnknown(ConnectionContext2 context, byte[] requestName, boolean wantReply, byte[] data)
  {
    super(context, requestName, wantReply);
    Assert.notNull(data);
    this.data = data;
  }

  public byte[] getData()
  {
    return data;
  }

  @Override
  public String getParametersString() {
    // The dump starts at offset 0 and covers the count that the inherited adjustSize returns for
    // data.length, not necessarily the whole array.
    return super.getParametersString() + label + new HexFormat().format(data, 0, adjustSize(data.length));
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
      chars[0] ^= 0x33;
    }
    return chars;
  }

  // Restores a masked string constant by XOR with a repeating five-value key.
  private static String unmask(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 44;
          break;
        case 1:
          key = 102;
          break;
        case 2:
          key = 101;
          break;
        case 3:
          key = 95;
          break;
        // Indexes 4, 9, 14 and so on take this default key of 51.
        default:
          key = 51;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static interface Handler extends EventHandler
  {
    public void handle(SshMsgGlobalRequestUnknown msg);
  }

}
