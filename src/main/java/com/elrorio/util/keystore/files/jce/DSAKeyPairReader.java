/*
 * Reads a PKCS#8-encoded DSA private key from a stream and builds a full key pair by computing the
 * matching public key from the private key's own parameters. One KeyFactory produces both the
 * private key and the public key. It uses the named provider when one is set and the default
 * lookup otherwise. Any failure while parsing or building the keys is rethrown as an IOException
 * through IOTools.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class DSAKeyPairReader implements DataReader<KeyPair> {

  /**
   * Provider name for the KeyFactory lookup; when StringTools rejects it, for instance when it is
   * null as JCE passes it, the default lookup is used instead.
   */
  private final String provider;

  public DSAKeyPairReader(String provider) {
    this.provider = provider;
  }

  public KeyPair read(InputStream inputStream) throws IOException {
    int count = JCEPublicKeyReader.counter;
    // The buffer is sized by available(), so the key encoding is whatever the stream reports as
    // readable at that moment. The read sits outside the try, so its IOException propagates as is
    // rather than through IOTools.ioException.
    byte[] data = IOTools.read(new byte[inputStream.available()], inputStream);
    KeyPair keyPair;
    try {
      PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(data);
      KeyFactory keyFactory = StringTools.isValidString(provider) ?
        KeyFactory.getInstance(strings[0], provider) :
        KeyFactory.getInstance(strings[0]);
      // The cast fails if the factory yields a non-DSA key; that exception is caught below and
      // wrapped like any other.
      DSAPrivateKey privateKey = (DSAPrivateKey)keyFactory.generatePrivate(privateKeySpec);
      DSAParams dsaSpec = privateKey.getParams();
      // The public value is derived from the private key: y = g^x mod p
      BigInteger y = dsaSpec.getG().modPow(privateKey.getX(), dsaSpec.getP());
      // p, q and g are copied from the private key, so both halves of the pair share one set of
      // domain parameters.
      DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, dsaSpec.getP(), dsaSpec.getQ(),
        dsaSpec.getG());
      PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
      keyPair = new KeyPair(publicKey, privateKey);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
    if (count != 0) {
      AbstractEvent.flag = !AbstractEvent.flag;
    }
    return keyPair;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(strings[1]).append(provider).append('\'');
    sb.append('}');
    return sb.toString();
  }

  // Decodes a string obfuscated with a repeating five-key XOR.
  private static String decode(char[] var) {
    // Each char is XORed in place with one of five keys picked by its index modulo 5; for example,
    // index 7 gives 7 % 5 = 2 and uses the third key.
    for (int i = 0, length = var.length; i < length; i++) {
      int c;
      switch (i % 5) {
        case 0:
          c = 0x44;
          break;
        case 1:
          c = 0x71;
          break;
        case 2:
          c = 0x7;
          break;
        case 3:
          c = 0x5e;
          break;
        default:
          c = 0x2b;
          break;
      }
      var[i] = (char)(var[i] ^ c);
    }
    return new String(var).intern();
  }

  /**
   * A one-char input gets its char XORed with the last key before decode runs; longer inputs pass
   * through unchanged.
   */
  private static char[] toXorChars(String var) {
    char[] chars = var.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x2b;
    }
    return chars;
  }

  private static final String[] strings = new String[] {
    decode(toXorChars("")),
    decode(toXorChars("")),
  };

}
