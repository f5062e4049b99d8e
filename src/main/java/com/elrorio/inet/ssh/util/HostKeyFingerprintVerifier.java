/*
 * Checks a server's host key by reducing the raw key bytes to a fingerprint string with the
 * formatter and looking that string up under the host's address in the known-keys store.
 * Verification returns normally on a match and throws VerificationException otherwise, so the
 * contents of the store decide which hosts are accepted.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Assert;

import java.net.InetAddress;

public class HostKeyFingerprintVerifier
  implements HostKeyVerifier
{

  private final KeyFingerprintFormatter formatter;
  private final SshHostKeys knownKeys;

  public HostKeyFingerprintVerifier(KeyFingerprintFormatter formatter, SshHostKeys knownKeys)
  {
    Assert.notNull(formatter);
    this.formatter = formatter;

    Assert.notNull(knownKeys);
    this.knownKeys = knownKeys;
  }

  public HostKeyFingerprintVerifier(SshHostKeys knownKeys)
  {
    // Defaults to OpenSSHFingerprintFormatter, so stored fingerprints must be in the form that
    // formatter produces or no key will ever match.
    this(new OpenSSHFingerprintFormatter(), knownKeys);
  }

  public void verify(InetAddress host, byte[] key)
    throws VerificationException
  {
    String fingerprint = formatter.format(key);

    // An unknown host and a known host with a different fingerprint fail the same way, with no
    // detail in the exception.
    if (!knownKeys.isKnownKey(host, fingerprint))
      throw new VerificationException();
  }

  /**
   * Returns the live store, so fingerprints added through it count in later verify calls.
   */
  public SshHostKeys getKnownKeys()
  {
    return knownKeys;
  }

  public String toString()
  {
    return new StringBuffer()
      .append(strings[1]).append(formatter)
      .append(strings[0]).append(knownKeys)
      .append('}').toString();
  }


  // strings

  private static final String[] strings;

  static
  {
    strings = new String[] {

      decodeString(decodeChars("")),

      decodeString(decodeChars("")),
    };
  }

  private static char[] decodeChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 'k';
    return chars;
  }

  /**
   * XORs each char in place with one of five constants picked by its index modulo 5, then interns
   * the result.
   */
  private static String decodeString(char[] chars)
  {
    int i = 0;
    for (int length = chars.length; i < length; ++i)
    {
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          c ^= 'X';
          break;

        case 1:
          c ^= '8';
          break;

        case 2:
          c ^= '\r';
          break;

        case 3:
          c ^= '\021';
          break;

        default:
          c ^= 'k';
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
