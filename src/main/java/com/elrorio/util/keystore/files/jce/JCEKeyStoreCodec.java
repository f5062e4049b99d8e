/*
 * Loads a KeyStore of a configured type from a stream, using the password held by its
 * KeyStoreWriter superclass, and inherits the writing side from that superclass. KeyStoreTools
 * creates the store from the type and an optional provider. Any failure during creation or loading
 * is rethrown as an IOException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.KeyStoreWriter;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

public class JCEKeyStoreCodec extends KeyStoreWriter implements DataCodec<KeyStore> {

  private final String type;
  private final String provider;

  public JCEKeyStoreCodec(String type, String provider, String password) {
    // The superclass constructor stores the password that read later hands to KeyStore.load.
    super(password);
    Assert.notNull(type);
    this.type = type;
    this.provider = provider;
  }

  public KeyStore read(InputStream inputStream) throws IOException {
    try {
      // A new KeyStore is created on each read, so entries from one load never carry into the
      // next.
      KeyStore keyStore = KeyStoreTools.create(type, provider);
      // load fills the store from the stream, and the inherited password is used to check its
      // integrity.
      keyStore.load(inputStream, password);
      return keyStore;
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(strings[1]).append(type).append('\'');
    sb.append(strings[2]).append(provider).append('\'');
    // The text ends with the superclass's string instead of a closing brace, so the writer's state
    // is shown too.
    sb.append(strings[0]).append(super.toString());
    return sb.toString();
  }

  // Decodes a string obfuscated with a repeating five-key XOR.
  private static String decode(char[] var) {
    // Each char is XORed with the key picked by its index modulo 5; index 3 uses the fourth key.
    for (int i = 0, length = var.length; i < length; i++) {
      int c;
      switch (i % 5) {
        case 0:
          c = 0x3c;
          break;
        case 1:
          c = 0x73;
          break;
        case 2:
          c = 0x8;
          break;
        case 3:
          c = 0x31;
          break;
        default:
          c = 0x27;
          break;
      }
      var[i] = (char)(var[i] ^ c);
    }
    return new String(var).intern();
  }

  private static char[] toXorChars(String var) {
    char[] chars = var.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x27;
    }
    return chars;
  }

  private static final String[] strings = new String[] {
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
  };

}
