/*
 * Holds an SSH disconnect message: a reason code plus a description and a tag, stored as bytes and
 * convertible to and from text. The String constructor encodes through StringTools with the same
 * masked constant that the text getters decode with, so both directions agree. Labels for getName
 * and getParametersString come from masked constants restored once at class load. accept passes
 * the message to a handler implementing the nested Handler interface.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * This class represents SSH_MSG_DISCONNECT message.
 */
public final class SshMsgDisconnect extends SshMsg
{
  /**
   * Reason codes 1 to 15; the constructors store any int without checking it against this list.
   */
  public static final int HOST_NOT_ALLOWED_TO_CONNECT = 1;
  public static final int PROTOCOL_ERROR = 2;
  public static final int KEY_EXCHANGE_FAILED = 3;
  public static final int RESERVED = 4;
  public static final int MAC_ERROR = 5;
  public static final int COMPRESSION_ERROR = 6;
  public static final int SERVICE_NOT_AVAILABLE = 7;
  public static final int PROTOCOL_VERSION_NOT_SUPPORTED = 8;
  public static final int HOST_KEY_NOT_VERIFIABLE = 9;
  public static final int CONNECTION_LOST = 10;
  public static final int BY_APPLICATION = 11;
  public static final int TOO_MANY_CONNECTIONS = 12;
  public static final int AUTH_CANCELLED_BY_USER = 13;
  public static final int NO_MORE_AUTH_METHODS_AVAILABLE = 14;
  public static final int ILLEGAL_USER_NAME = 15;

  private final int reasonCode;
  private final byte[] description;
  private final byte[] tag;
  /**
   * Index 0 is the StringTools argument, index 1 is the name, and indexes 2 to 5 are the labels
   * used by getParametersString.
   */
  private static final String[] strings = {unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
      unmask(prepare(""))};

  public SshMsgDisconnect(ConnectionContext2 context, int reasonCode, byte[] description, byte[] tag)
  {
    super(context);
    this.reasonCode = reasonCode;
    Assert.notNull(description);
    this.description = description;
    Assert.notNull(tag);
    this.tag = tag;
  }

  public SshMsgDisconnect(ConnectionContext2 context, int reasonCode, String description, String tag)
  {
    // strings[0] is static, so it may be read inside the this(...) arguments; the encoded arrays
    // then pass the null checks of the byte-array constructor.
    this(context, reasonCode, StringTools.encode(description, strings[0]), StringTools.encode(tag, strings[0]));
  }

  public int getReasonCode()
  {
    return reasonCode;
  }

  public byte[] getDescription()
  {
    return description;
  }

  public String getDescriptionString()
  {
    return StringTools.decode(description, strings[0]);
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
    return strings[1];
  }

  @Override
  public String getParametersString() {
    // Labels appear out of index order (4, id, 5, reason code, 2, description, 3, tag), so
    // reordering the table changes this text.
    return strings[4] + id + strings[5] + reasonCode + strings[2] + getDescriptionString() + strings[3] + getTagString();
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
      // Only inputs shorter than two chars change here: their first char is XORed with 0x23.
      chars[0] ^= 0x23;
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
          key = 55;
          break;
        case 1:
          key = 66;
          break;
        case 2:
          key = 114;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 35;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static interface Handler extends EventHandler
  {
    public void handle(SshMsgDisconnect msg);
  }
}
