/*
 * Holds a user-authentication request for a method that has no dedicated type, keeping the
 * method-specific payload as raw bytes. getParametersString appends that payload in hex to the
 * superclass's parameter text. The label placed before the hex is computed once, when the class
 * loads.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class SshMsgUserauthRequestUnknown extends SshMsgUserauthRequest {

  /**
   * The method-specific payload that follows the common request fields. It is never null, and
   * getData returns this same array rather than a copy.
   */
  private final byte[] data;

  private static final String dataPrefix = unmask(mask(""));

  //~----------------------------------------------------------------------------------------------

  public SshMsgUserauthRequestUnknown(ConnectionContext2 connection,
                                      byte[] username, byte[] serviceName, byte[] methodName,
                                      byte[] data) {
    super(connection, username, serviceName, methodName);
    Assert.notNull(data);
    this.data = data;
  }

  //~----------------------------------------------------------------------------------------------
  // Public methods
  //~----------------------------------------------------------------------------------------------

  public byte[] getData() {
    return data;
  }

  //~----------------------------------------------------------------------------------------------
  // Overridden superclass methods
  //~----------------------------------------------------------------------------------------------

  @Override
  public String getParametersString() {
    // The byte count handed to HexFormat comes from the inherited adjustSize, not directly from
    // data.length.
    return super.getParametersString() +
      dataPrefix + new HexFormat().format(data, 0, adjustSize(data.length));
  }

  //~----------------------------------------------------------------------------------------------
  // Private static methods
  //~----------------------------------------------------------------------------------------------

  private static char[] mask(String str) {
    char[] value = str.toCharArray();
    if (value.length < 2)
      value[0] ^= 55;
    return value;
  }

  /**
   * XORs each character in place with a key that repeats every five positions (21, 27, 123, 13,
   * 55), so index 6 uses 27. It interns the result, so the constant is a shared string instance.
   */
  private static String unmask(char[] value) {
    for (int i = 0, n = value.length; i < n; ++i) {
      value[i] ^= 
        i % 5 == 0 ? 21 : 
        i % 5 == 1 ? 27 : 
        i % 5 == 2 ? 123 : 
        i % 5 == 3 ? 13 : 55;
    }
    return new String(value).intern();
  }

  //~----------------------------------------------------------------------------------------------
}
