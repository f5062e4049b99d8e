/*
 * Base class for SSH global request messages. It keeps the request name bytes and the want-reply
 * flag, and builds the shared name and parameter text that subclasses extend. Masked label
 * constants are restored once at class load. It declares no accept of its own;
 * SshMsgGlobalRequestUnknown supplies one.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * This class represents SSH_MSG_GLOBAL_REQUEST message.
 * <p/>
 * The SSH_MSG_GLOBAL_REQUEST message is intended for requests not
 * specific to a particular channel.
 */
public abstract class SshMsgGlobalRequest extends SshMsg
{
  private final byte[] requestName;
  private final boolean wantReply;
  private static final String[] strings = {unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare(""))};

  /**
   * Protected, so only subclasses create instances; requestName is checked with Assert.notNull
   * before it is stored.
   */
  protected SshMsgGlobalRequest(ConnectionContext2 context, byte[] requestName, boolean wantReply)
  {
    super(context);
    Assert.notNull(requestName);
    this.requestName = requestName;
    this.wantReply = wantReply;
  }

  public byte[] getRequestName()
  {
    return requestName;
  }

  public String getRequestNameString()
  {
    return StringTools.decode(requestName, strings[3]);
  }

  public boolean isWantReply()
  {
    return wantReply;
  }

  @Override
  public String getName()
  {
    return strings[4];
  }

  @Override
  public String getParametersString() {
    // Produces label 0, id, label 2, the request name text, label 1, then the flag; subclasses
    // append their own text after this.
    return strings[0] + id + strings[2] + getRequestNameString() + strings[1] + wantReply;
  }

  private static char[] prepare(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x36;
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
          key = 71;
          break;
        case 1:
          key = 10;
          break;
        case 2:
          key = 69;
          break;
        case 3:
          key = 12;
          break;
        // Indexes 4, 9, 14 and so on fall here: for example, 9 % 5 = 4 selects key 54.
        default:
          key = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
