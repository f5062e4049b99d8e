/*
 * Codec for a command that has a name and no arguments: it writes only the command name and, when
 * reading, builds a NoArgCommand once the first token matches that name. Both directions share the
 * same token delimiter, strings[0].
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCodec implements Codec {

  private static final String[] strings = {decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant("")), decodeConstant(encodeConstant(""))};

  public String getName() {
    return strings[2];
  }

  public Class getType() {
    return NoArgCommand.class;
  }

  public String getPrefix() {
    return strings[3];
  }

  /**
   * False means a single token line is the whole command, with no continuation lines to collect.
   */
  public boolean isMultiline() {
    return false;
  }

  /**
   * Requires the exact class NoArgCommand, so a subclass is rejected by the assertion before
   * anything is written.
   */
  public void write(FtpCommand command, OutputStream os) throws IOException {
    Assert.areEqual(command.getClass(), getType(), strings[1]);
    FtpTokenIO.writeToken(getName(), strings[0], false, false, os);
  }

  public FtpCommand read(ConnectionContext2 context, InputStream is) throws IOException {
    // Compares without regard to case, so "noop" and "NOOP" would both match; a different token
    // gives null so the caller can try another codec.
    if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[0]))) return null;
    return new NoArgCommand(context);
  }

  private static char[] encodeConstant(String constant) {
    char[] chars = constant.toCharArray();
    if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'A');
    return chars;
  }

  private static String decodeConstant(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'a' : i % 5 == 1 ? '\004' : i % 5 == 2 ? '\020' : i % 5 == 3 ? '~' : 'A'));
    return (new String(chars)).intern();
  }
}
