/*
 * Reads every certificate in a stream through a CertificateFactory of the configured type and
 * returns them as an array, in the order of the collection the factory returns. The factory comes
 * from the named provider when StringTools accepts it and from the default lookup otherwise. Any
 * failure in the lookup or the parsing is rethrown as an IOException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class JCECertificateChainReader implements DataReader<Certificate[]> {

  /**
   * Certificate type for CertificateFactory; the constructor asserts it is non-null.
   */
  private final String type;
  /**
   * Optional provider name; null selects the default lookup.
   */
  private final String provider;

  public JCECertificateChainReader(String type, String provider) {
    Assert.notNull(type);
    this.type = type;
    this.provider = provider;
  }

  public Certificate[] read(InputStream inputStream) throws IOException {
    try {
      CertificateFactory certificateFactory = StringTools.isValidString(provider) ?
        CertificateFactory.getInstance(type, provider) :
        CertificateFactory.getInstance(type);
      Collection<?> certificateChain = certificateFactory.generateCertificates(inputStream);
      // The array is sized to the collection, so a collection of three certificates fills a
      // length-3 array in place.
      return certificateChain.toArray(new Certificate[certificateChain.size()]);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // A null provider is appended as the text "null", and each value is followed by a closing
    // quote.
    sb.append(strings[0]).append(type).append('\'');
    sb.append(strings[1]).append(provider).append('\'');
    sb.append('}');
    return sb.toString();
  }

  // Decodes a string obfuscated with a repeating five-key XOR.
  private static String decode(char[] var) {
    // Index modulo 5 picks one of five XOR keys; index 5 wraps back to the first key.
    for (int i = 0, length = var.length; i < length; i++) {
      int c;
      switch (i % 5) {
        case 0:
          c = 0x7a;
          break;
        case 1:
          c = 0x5c;
          break;
        case 2:
          c = 0x50;
          break;
        case 3:
          c = 0x79;
          break;
        default:
          c = 0x37;
          break;
      }
      var[i] = (char)(var[i] ^ c);
    }
    return new String(var).intern();
  }

  private static char[] toXorChars(String var) {
    char[] chars = var.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x37;
    }
    return chars;
  }

  private static final String[] strings = new String[] {
    decode(toXorChars("")),
    decode(toXorChars("")),
  };

}
