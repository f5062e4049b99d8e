/*
 * FTP command with no parameters whose name is built once at class load by XOR transforms.
 * Handlers receive it through accept as a SimpleCommand2Visitor.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class SimpleCommand2 extends FtpCommand {

  public SimpleCommand2(ConnectionContext2 connection) {
    super(connection);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getParametersString() {
    // Always empty; the command is issued with no argument text.
    return "";
  }

  /**
   * The handler must be a SimpleCommand2Visitor, otherwise the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler visitor) {
    ((SimpleCommand2Visitor)visitor).visit(this);
  }

  /**
   * Evaluated once during class initialization, so every getName call returns the same interned
   * string.
   */
  private static final String NAME = decodeString(toCharsXor(""));

  /**
   * Applies an XOR to the first character only for inputs shorter than two characters.
   */
  private static char[] toCharsXor(String paramString)
  {
    char[] chars = paramString.toCharArray();
    if (chars.length < 2) {
      chars[0] = ((char)(chars[0] ^ 0x4E));
    }
    return chars;
  }

  /**
   * Each character is XORed with bs[j % 5], cycling through the five values, and the result is
   * interned.
   */
  private static String decodeString(char[] chars)
  {
    int[] bs = new int[5];
    bs[0] = 53;
    bs[1] = 91;
    bs[2] = 47;
    bs[3] = 51;
    bs[4] = 78;
    int i = chars.length;
    for (int j = 0; i > j; j++) {
      chars[j] = ((char)(chars[j] ^ bs[(j % bs.length)]));
    }
    String str = new String(chars);
    str = str.intern();
    return str;
  }
}
