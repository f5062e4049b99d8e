/*
 * Reads a PKCS#8-encoded RSA private key from a stream and builds a key pair whose public key is
 * rebuilt from the private key's modulus and the public exponent in its CRT form. One KeyFactory,
 * looked up through the provider when one is usable, creates both keys. Failures while building
 * the keys become IOExceptions.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyPairReader implements DataReader<KeyPair> {

  /**
   * Provider name for the KeyFactory; JCE passes null, which selects the default lookup.
   */
  private final String provider;

  public RSAKeyPairReader(String provider) {
    this.provider = provider;
  }

  public KeyPair read(InputStream inputStream) throws IOException {
    int count = JCEPublicKeyReader.counter;
    // The buffer is sized by available(). The read is outside the try, so its IOException
    // propagates directly.
    byte[] data = IOTools.read(new byte[inputStream.available()], inputStream);
    KeyPair keyPair;
    try {
      PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(data);
      KeyFactory keyFactory = StringTools.isValidString(provider) ?
        KeyFactory.getInstance(strings[1], provider) :
        KeyFactory.getInstance(strings[1]);
      RSAPrivateKey privateKey = (RSAPrivateKey)keyFactory.generatePrivate(privateKeySpec);
      // Asking for RSAPrivateCrtKeySpec works only when the private key carries CRT values;
      // otherwise the factory throws InvalidKeySpecException, which is wrapped as an IOException.
      RSAPrivateCrtKeySpec keySpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
      // The public key needs only n and e: n comes from the private key and e from its CRT spec.
      RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privateKey.getModulus(),
        keySpec.getPublicExponent());
      PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
      keyPair = new KeyPair(publicKey, privateKey);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
    if (AbstractEvent.flag) {
      count++;
      JCEPublicKeyReader.counter = count;
    }
    return keyPair;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(strings[0]).append(provider).append('\'');
    sb.append('}');
    return sb.toString();
  }

  // Decodes a string obfuscated with a repeating five-key XOR.
  private static String decode(char[] var) {
    // The XOR key is chosen by the index modulo 5; index 4 uses the default key.
    for (int i = 0, length = var.length; i < length; i++) {
      int c;
      switch (i % 5) {
        case 0:
          c = 0x26;
          break;
        case 1:
          c = 0x3;
          break;
        case 2:
          c = 0x2b;
          break;
        case 3:
          c = 0x8;
          break;
        default:
          c = 0x42;
          break;
      }
      var[i] = (char)(var[i] ^ c);
    }
    return new String(var).intern();
  }

  private static char[] toXorChars(String var) {
    char[] chars = var.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x42;
    }
    return chars;
  }

  private static final String[] strings = new String[] {
    decode(toXorChars("")),
    decode(toXorChars("")),
  };

}
