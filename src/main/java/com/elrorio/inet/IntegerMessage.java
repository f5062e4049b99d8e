/*
 * Immutable message carrying one int, shown by toString as a fixed prefix, the value and a closing
 * brace.
 */
package com.elrorio.inet;

public class IntegerMessage extends Message2 {
  public final int value;

  private static final String prefix = decodeString(decodeChars(""));

  public IntegerMessage(int value) {
    this.value = value;
  }

  public String toString() {
    return prefix + value + '}';
  }

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 74;
    return data;
  }

  /**
   * XORs each char with a five-entry key cycled by index modulo its length, then interns the
   * result.
   */
  private static String decodeString(char[] data) {
    for (int _len = data.length, i = _len, j = 0; i > j; j++)
      data[j] ^=
          new int[] {56, 85, 112, 1, 74}[j % new int[] {56, 85, 112, 1, 74}.length];
    return new String(data).intern();
  }
}
