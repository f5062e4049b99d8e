/*
 * Reads an X.509-encoded public key from a stream and turns it into a PublicKey with a KeyFactory
 * for the configured algorithm type. The factory uses the named provider when one is usable and
 * the default lookup otherwise. Every failure, including the read itself, is rethrown as an
 * IOException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class JCEPublicKeyReader implements DataReader<PublicKey> {

  /**
   * Key algorithm name for KeyFactory; the constructor asserts it is non-null.
   */
  private final String type;
  private final String provider;

  public JCEPublicKeyReader(String type, String provider) {
    Assert.notNull(type);
    this.type = type;
    this.provider = provider;
  }

  public PublicKey read(InputStream inputStream) throws IOException {
    try {
      // The buffer size comes from available(), so the key bytes are those the stream reports as
      // readable at this point. This read is inside the try, so its IOException is also rewrapped.
      byte[] data = IOTools.read(new byte[inputStream.available()], inputStream);
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
      KeyFactory keyFactory = StringTools.isValidString(provider) ?
        KeyFactory.getInstance(type, provider) :
        KeyFactory.getInstance(type);
      return keyFactory.generatePublic(keySpec);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Values are appended after labels and closed by quotes; a null provider shows as "null".
    sb.append(strings[0]).append(type).append('\'');
    sb.append(strings[1]).append(provider).append('\'');
    sb.append('}');
    return sb.toString();
  }

  // Decodes a string obfuscated with a repeating five-key XOR.
  private static String decode(char[] var) {
    // The index modulo 5 picks one of five XOR keys, so index 12 uses the third key.
    for (int i = 0, length = var.length; i < length; i++) {
      int c;
      switch (i % 5) {
        case 0:
          c = 0x2e;
          break;
        case 1:
          c = 0x24;
          break;
        case 2:
          c = 0x40;
          break;
        case 3:
          c = 0x68;
          break;
        default:
          c = 0x6;
          break;
      }
      var[i] = (char)(var[i] ^ c);
    }
    return new String(var).intern();
  }

  private static char[] toXorChars(String var) {
    char[] chars = var.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x6;
    }
    return chars;
  }

  private static final String[] strings = new String[] {
    decode(toXorChars("")),
    decode(toXorChars("")),
  };

  public static int counter;

}
