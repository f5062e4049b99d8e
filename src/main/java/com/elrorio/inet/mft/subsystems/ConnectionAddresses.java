/*
 * Carries a local address, a remote address and a label in final fields. toString joins the three
 * between text pieces from a static table that is built when the class loads.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.net.TransportAddress;

public class ConnectionAddresses {

  public final TransportAddress localAddress;
  public final TransportAddress remoteAddress;
  public final String label;

  public ConnectionAddresses(TransportAddress localAddress, TransportAddress remoteAddress, String label) {
    this.localAddress = localAddress;
    this.remoteAddress = remoteAddress;
    this.label = label;
  }

  @Override
  public String toString() {
    // Uses table entries in the order 1, 2, 0, then closes with a quote and a brace.
    return strings[1] + localAddress +
        strings[2] + remoteAddress +
        strings[0] + label + '\'' +
        '}';
  }

  private static final String[] strings = {
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars(""))
  };
  /**
   * For a one-character input, its only character is XORed with a fixed mask before being decoded.
   */
  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if(chars.length < 2) {
      chars[0] ^= 0x51;
    }
    return chars;
  }

  /**
   * XORs each character in place with one of five keys chosen by position modulo 5, so position 7
   * uses the third key. The result is then interned so equal texts share one instance.
   */
  private static String decodeStrings(char[] encoded)
  {
    int length = encoded.length;
    for(int i = 0; length > i; i++)
    {
      int key;
      switch (i % 5) {
        case 0:
          key = 72;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 57;
          break;
        default:
          key = 81;
          break;
      }
      encoded[i] = (char) (encoded[i] ^ key);
    }

    return (new String(encoded)).intern();
  }

}
