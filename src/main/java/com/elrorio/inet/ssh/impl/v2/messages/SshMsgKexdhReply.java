/*
 * Holds a Diffie-Hellman key exchange reply: the host key blob, the value f and the signature,
 * each kept as given after a null check. getFValue gives f as a number, getParametersString dumps
 * all three through HexFormat.formatData, and accept dispatches to the nested Handler. Labels are
 * masked constants restored once at class load.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

/**
 * This class represents SSH_MSG_KEXDH_REPLY message.
 */
public final class SshMsgKexdhReply extends SshMsg
{
  private final byte[] serverHostKey;
  private final byte[] f;
  private final byte[] signature;
  /**
   * Index 0 is the name; indexes 3, 1, 4 and 2 are the labels placed, in that order, before id,
   * the host key, f and the signature.
   */
  private static final String[] strings = {unmask(prepare("")), unmask(prepare("")),
      unmask(prepare("")), unmask(prepare("")), unmask(prepare(""))};

  public SshMsgKexdhReply(ConnectionContext2 context, byte[] serverHostKey, byte[] f, byte[] signature)
  {
    super(context);
    Assert.notNull(serverHostKey);
    this.serverHostKey = serverHostKey;
    Assert.notNull(f);
    this.f = f;
    Assert.notNull(signature);
    this.signature = signature;
  }

  public byte[] getServerHostKey()
  {
    return serverHostKey;
  }

  public byte[] getF()
  {
    return f;
  }

  /**
   * The bytes are read as big-endian two's complement: a leading byte of 0x80 or more gives a
   * negative value, and a 0x00 prefix keeps it positive.
   */
  public BigInteger getFValue()
  {
    return new BigInteger(f);
  }

  public byte[] getSignature()
  {
    return signature;
  }

  @Override
  public String getName()
  {
    return strings[0];
  }

  @Override
  public String getParametersString()
  {
    return strings[3] + id + strings[1] + HexFormat.formatData(serverHostKey) + strings[4] + HexFormat.formatData(f) + strings[2] + HexFormat.formatData(signature);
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
      chars[0] ^= 0x26;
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
          key = 51;
          break;
        case 1:
          key = 78;
          break;
        // Index 12 gives 12 % 5 = 2, and so key 122.
        case 2:
          key = 122;
          break;
        case 3:
          key = 101;
          break;
        default:
          key = 38;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static interface Handler extends EventHandler
  {
    public void handle(SshMsgKexdhReply msg);
  }
}
