/*
 * Command object with a fixed name and no parameters, dispatched to an ExchangeEventHandler. Its
 * name is built once per class and shared by every instance.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class NoOperationRequest extends FtpCommand {

  private static final String commandName = decodeConstant(encodeConstant(""));

  public NoOperationRequest(ConnectionContext2 context) {
    super(context);
  }

  @Override
  public String getName() {
    return commandName;
  }

  @Override
  public String getParametersString() {
    // Always empty, because this command carries no arguments.
    return "";
  }

  /**
   * Dispatch requires the handler to be an ExchangeEventHandler; any other handler type makes the
   * cast throw ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((ExchangeEventHandler) handler).handle(this);
  }

  private static char[] encodeConstant(String constant) {
    char[] chars = constant.toCharArray();
    if (chars.length < 2) chars[0] = (char) (chars[0] ^ '=');
    return chars;
  }

  private static String decodeConstant(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '\024' : i % 5 == 1 ? 'R' : i % 5 == 2 ? '3' : i % 5 == 3 ? 'Q' : '='));
    return (new String(chars)).intern();
  }
}
