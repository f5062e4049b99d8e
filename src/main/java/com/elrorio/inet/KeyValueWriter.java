/*
 * Message writer holding a non-null key and value; write sends them together as one
 * PairStringMessage through the connection's exchange call. toString places only the key between
 * two labels and leaves the value out.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

import java.io.IOException;

public class KeyValueWriter implements MessageWriter {
  public final String key;
  public final String value;

  public KeyValueWriter(String key, String value) {
    // Both checks run at construction, so write never builds a pair with a null part.
    Parameters.assertNotNull(key);
    this.key = key;
    Parameters.assertNotNull(value);
    this.value = value;
  }

  public void write(LoggingMessageConnection connection) throws IOException {
    connection.exchange(new PairStringMessage(key, value));
  }

  public String toString() {
    return labels[0] + key + '\'' + labels[1] + '}';
  }

  private static final String[] labels = {
    decodeString(decodeChars("")), decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 64;
    return data;
  }

  /**
   * XORs each char with a five-entry key cycled by index, then interns the result so equal strings
   * share one instance.
   */
  private static String decodeString(char[] data) {
    for (int _len = data.length, i = _len, j = 0; i > j; j++)
      data[j] ^=
          new int[] {36, 54, 2, 25, 64}[j % new int[] {36, 54, 2, 25, 64}.length];
    return new String(data).intern();
  }
}
