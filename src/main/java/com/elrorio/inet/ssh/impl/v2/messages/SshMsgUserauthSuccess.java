/*
 * Represents the message that reports successful user authentication and adds no fields beyond
 * what SshMsg holds. Its name and parameter text come from two strings built once when the class
 * loads. It reaches listeners through the nested Handler interface.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgUserauthSuccess extends SshMsg {

  /**
   * getName returns index 0, and getParametersString puts index 1 before the id. Both are built
   * during class initialisation and reused by every instance.
   */
  private static final String[] decodedStrings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  //~----------------------------------------------------------------------------------------------

  public SshMsgUserauthSuccess(ConnectionContext2 connection) {
    super(connection);
  }

  //~----------------------------------------------------------------------------------------------
  // Overridden superclass public methods
  //~----------------------------------------------------------------------------------------------

  @Override
  public String getName() {
    return decodedStrings[0];
  }

  @Override
  public String getParametersString() {
    // id is inherited from SshMsg, and string concatenation renders it after the fixed prefix.
    return decodedStrings[1] + id;
  }

  //~----------------------------------------------------------------------------------------------
  // Overridden superclass protected methods
  //~----------------------------------------------------------------------------------------------

  @Override
  protected void accept(EventHandler handler) {
    ((Handler)handler).handle(this);
  }

  //~----------------------------------------------------------------------------------------------
  // Private static methods
  //~----------------------------------------------------------------------------------------------
  
  private static char[] decodeChars(String str) {
    char[] value = str.toCharArray();
    if (value.length < 2)
      value[0] ^= 110;
    return value;
  }

  /**
   * Character i is XORed in place with the key at i % 5 among 57, 74, 115, 81 and 110, so index 6
   * uses 74. The result is interned.
   */
  private static String decodeString(char[] value) {
    for (int i = 0, n = value.length; i < n; ++i) {
      value[i] ^= 
        i % 5 == 0 ? 57 : 
        i % 5 == 1 ? 74 : 
        i % 5 == 2 ? 115 : 
        i % 5 == 3 ? 81 : 110;
    }
    return new String(value).intern();
  }

  //~----------------------------------------------------------------------------------------------
  // Inner interfaces declarations
  //~----------------------------------------------------------------------------------------------

  public static interface Handler extends EventHandler {
    /**
     * Listeners for this message must implement this interface, because accept casts each bound
     * handler to it and a handler that does not implement it raises ClassCastException.
     */
    void handle(SshMsgUserauthSuccess request);
  }
  
  //~----------------------------------------------------------------------------------------------
}
