/*
 * Command object carrying one non-null path, dispatched to a PropertyEventHandler through accept.
 * The command name and parameter text are fixed constants shared by every instance.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathRequest extends FtpCommand {

  private final String path;

  private static final String[] strings = {decodeConstant(encodeConstant("")), decodeConstant(encodeConstant(""))};

  public PathRequest(ConnectionContext2 context, String path) {
    super(context);
    // A null path is rejected here, so getPath never returns null; an empty string is still
    // accepted.
    Assert.notNull(path);
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    return strings[0];
  }

  /**
   * The handler must be a PropertyEventHandler; passing another EventHandler type throws
   * ClassCastException on the cast.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((PropertyEventHandler) handler).handle(this);
  }

  private static char[] encodeConstant(String constant) {
    char[] chars = constant.toCharArray();
    if (chars.length < 2) chars[0] = (char) (chars[0] ^ '4');
    return chars;
  }

  private static String decodeConstant(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '\003' : i % 5 == 1 ? 'e' : i % 5 == 2 ? '9' : i % 5 == 3 ? '%' : '4'));
    return (new String(chars)).intern();
  }
}
