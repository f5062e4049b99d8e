/*
 * Static factory that wires DataSourceFile wrappers to JCE readers for key stores, certificates,
 * certificate chains, public keys and key pairs. Each method pairs one file wrapper with one or
 * more readers, configured with type names from the strings table and no explicit provider, except
 * the second key store codec. The key-store-backed certificate, chain and key pair methods each
 * call keyStoreFile again and wrap the result with an alias. Each call therefore builds a new
 * KeyStoreFile over the same source.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;
import com.elrorio.util.keystore.files.KeyStoreCertificateChainFile;
import com.elrorio.util.keystore.files.KeyStoreCertificateFile;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.KeyStoreKeyPairFile;
import com.elrorio.util.keystore.files.PEMCertificateChainFile;
import com.elrorio.util.keystore.files.PEMCertificateFile;
import com.elrorio.util.keystore.files.PEMPublicKeyFile;
import com.elrorio.util.keystore.files.PKCS8KeyPairFile;
import com.elrorio.util.keystore.files.RawCertificateChainFile;
import com.elrorio.util.keystore.files.RawCertificateFile;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class JCE {

  public static DataSourceFile<KeyStore> keyStoreFile(DataSource source,
    String password) {
    // Two codecs of different types are handed to the KeyStoreFile. The second one names a
    // provider from the table, and the same password goes to the file and to both codecs.
    return new KeyStoreFile(source, password,
      new JCEKeyStoreCodec(strings[3], null, password),
      new JCEKeyStoreCodec(strings[4], strings[5], password));
  }

  public static DataSourceFile<Certificate> keyStoreCertificateFile(
    DataSource source, String password, String alias) {
    return new KeyStoreCertificateFile(keyStoreFile(source, password), alias);
  }

  public static DataSourceFile<Certificate> pemCertificateFile(DataSource source) {
    // The PEM and raw certificate files share the same reader type and differ only in the wrapper
    // that frames the input.
    return new PEMCertificateFile(source, new JCECertificateReader(strings[0], null));
  }

  public static DataSourceFile<Certificate> rawCertificateFile(DataSource source) {
    return new RawCertificateFile(source, new JCECertificateReader(strings[0], null));
  }

  public static DataSourceFile<Certificate[]> keyStoreCertificateChainFile(
    DataSource source, String password, String alias) {
    return new KeyStoreCertificateChainFile(keyStoreFile(source, password), alias);
  }

  public static DataSourceFile<Certificate[]> pemCertificateChainFile(
    DataSource source) {
    // The chain readers use the same certificate type entry as the single-certificate readers.
    return new PEMCertificateChainFile(source, new JCECertificateChainReader(strings[0], null));
  }

  public static DataSourceFile<Certificate[]> rawCertificateChainFile(
    DataSource source) {
    return new RawCertificateChainFile(source, new JCECertificateChainReader(strings[0], null));
  }

  public static DataSourceFile<PublicKey> pemPublicKeyFile(
    DataSource source) {
    // Two readers with different key algorithm types are given, one per algorithm the PEM public
    // key file can hand them.
    return new PEMPublicKeyFile(source, new JCEPublicKeyReader(strings[1], null),
      new JCEPublicKeyReader(strings[2], null));
  }

  public static DataSourceFile<KeyPair> pkcs8File(
    DataSource source) {
    // The RSA reader is passed before the DSA reader, both with a null provider, so both use the
    // default KeyFactory lookup.
    return new PKCS8KeyPairFile(source, new RSAKeyPairReader(null),
      new DSAKeyPairReader(null));
  }

  public static DataSourceFile<KeyPair> keyStoreKeyPairFile(DataSource source,
    String password, String alias, String keyPassword) {
    return new KeyStoreKeyPairFile(keyStoreFile(source, password), alias, keyPassword);
  }

  /**
   * The private constructor stops instantiation; every member is static.
   */
  private JCE() {}

  // Decodes a string obfuscated with a repeating five-key XOR.
  private static String decode(char[] var) {
    // Each char is XORed with one of five keys by index modulo 5; for index 9, 9 % 5 = 4 selects
    // the default key.
    for (int i = 0, length = var.length; i < length; i++) {
      int c;
      switch (i % 5) {
        case 0:
          c = 0x3f;
          break;
        case 1:
          c = 0x1c;
          break;
        case 2:
          c = 0x8;
          break;
        case 3:
          c = 0x2d;
          break;
        default:
          c = 0x6b;
          break;
      }
      var[i] = (char)(var[i] ^ c);
    }
    return new String(var).intern();
  }

  private static char[] toXorChars(String var) {
    char[] chars = var.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x6b;
    }
    return chars;
  }

  private static final String[] strings = new String[] {
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
  };

}
