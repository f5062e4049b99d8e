/*
 * Immutable message carrying one string, shown by toString as a fixed prefix, the value, a quote
 * and a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

public class StringMessage extends Message2 {
  public final String value;

  private static final String prefix = decodeString(decodeChars(""));

  public StringMessage(String value) {
    // A null value is rejected at construction, so value is never null afterwards.
    Parameters.assertNotNull(value);
    this.value = value;
  }

  public String toString() {
    return new StringBuilder().append(prefix).append(value).append('\'').append('}').toString();
  }

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 29;
    return data;
  }

  /**
   * XORs each char with a five-entry key cycled by index, then interns the result so equal strings
   * share one instance.
   */
  private static String decodeString(char[] data) {
    for (int _len = data.length, i = _len, j = 0; i > j; j++)
      data[j] ^=
          new int[] {97, 26, 108, 3, 29}[j % new int[] {97, 26, 108, 3, 29}.length];
    return new String(data).intern();
  }
}
