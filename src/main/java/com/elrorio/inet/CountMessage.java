/*
 * Immutable message carrying one int, shown by toString as a fixed prefix, the value and a closing
 * brace.
 */
package com.elrorio.inet;

public class CountMessage extends Message2 {
  public final int value;

  private static final String prefix = decodeString(decodeChars(""));

  public CountMessage(int value) {
    this.value = value;
  }

  public String toString() {
    return prefix + value + '}';
  }

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 55;
    return data;
  }

  /**
   * XORs each char with a five-entry key, picked by index modulo the key length, then interns the
   * result so equal strings share one instance.
   */
  private static String decodeString(char[] data) {
    for (int _len = data.length, i = _len, j = 0; i > j; j++)
      data[j] ^=
          new int[] {24, 42, 29, 93, 55}[j % new int[] {24, 42, 29, 93, 55}.length];
    return new String(data).intern();
  }
}
