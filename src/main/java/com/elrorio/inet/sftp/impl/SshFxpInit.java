/*
 * Holds the version number a client sends in its opening SFTP packet. The id is always 0. The name
 * and parameter text are fixed strings joined with the id and the version. The accept method has
 * an empty body, so no handler is called through it.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.event.EventHandler;

import java.util.List;

public class SshFxpInit extends SshFxp {

  private final int version;

  /**
   * Passes 0 as the id instead of drawing one from the session counter, so the connection's
   * message-id counter is not advanced.
   */
  public SshFxpInit(ConnectionContext2 contextIn, int versionIn) {
    super(contextIn, 0L);
    this.version = versionIn;
  }

  public int getVersion() {
    return version;
  }

  @Override
  public String getName() {
    return decodedStrings[2];
  }

  @Override
  public String getParametersString() {
    // Text for logs: a fixed label, the id, a second label, then the version.
    return decodedStrings[1] + id + decodedStrings[0] + version;
  }

  protected List getHandlers() {
    return null;
  }

  @Override
  protected void accept(EventHandler handlerIn) {
  }

  private static final String[] decodedStrings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
  };

  // XOR-decoding of the obfuscated string constants.
  private static char[] decodeChars(final String string) {
        char[] charArray = string.toCharArray();
        if(charArray.length < 2){
              charArray[0] = (char)(charArray[0] ^ 1);
        }

        return charArray;
  }

  private static String decodeString(final char[] data) {
	for (int i = 0, length = data.length; i < length; i++) {
		data[i] = (char)(data[i] ^ (char)((i % 5) == 0 ? 62 : ((i % 5) == 1 ? 110 : ((i % 5) == 2 ? 45 : ((i % 5) == 3 ? 6 : 1)))));
      }

      return new String(data).intern();
  }
}
