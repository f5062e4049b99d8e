/*
 * Holds the value e of a Diffie-Hellman key exchange init message as raw bytes, with a BigInteger
 * view and a hex dump for the parameter text. Labels are masked constants restored once at class
 * load. accept dispatches to the nested Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

/**
 * This class represents SSH_MSG_KEXDH_INIT message.
 */
public final class SshMsgKexdhInit extends SshMsg
{
  private final byte[] e;
  private static final String[] strings = {unmask(prepare("")), unmask(prepare("")), unmask(prepare(""))};

  public SshMsgKexdhInit(ConnectionContext2 context, byte[] e)
  {
    super(context);
    Assert.notNull(e);
    this.e = e;
  }

  public byte[] getE()
  {
    return e;
  }

  /**
   * new BigInteger reads the bytes as big-endian two's complement, so {0x00, 0xFF} gives 255 but
   * {0xFF} gives -1; a fresh object is built on each call.
   */
  public BigInteger getEValue()
  {
    return new BigInteger(e);
  }

  @Override
  public String getName()
  {
    return strings[2];
  }

  @Override
  public String getParametersString()
  {
    // The whole of e is dumped through a new HexFormat instance, placed after label 1, id and
    // label 0.
    return strings[1] + id + strings[0] + new HexFormat().format(e);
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
      // XOR by 5 applies only to inputs shorter than two chars.
      chars[0] ^= 5;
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
          key = 45;
          break;
        case 1:
          key = 31;
          break;
        case 2:
          key = 116;
          break;
        case 3:
          key = 8;
          break;
        default:
          key = 5;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static interface Handler extends EventHandler
  {
    public void handle(SshMsgKexdhInit msg);
  }
}
