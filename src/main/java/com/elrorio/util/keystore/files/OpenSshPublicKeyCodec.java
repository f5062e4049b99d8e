/*
 * Reads and writes a public key as one text record: an algorithm token, whitespace, then the
 * Base64 of the key's binary form. read scans the two tokens and rejects any algorithm other than
 * the two accepted names. It then decodes the Base64 body and hands the bytes to the RSA or the
 * DSA codec. write runs the inverse, choosing the codec by whether the key is an RSAPublicKey, and
 * both directions use strings[1] as the character set name.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Scanner;

public class OpenSshPublicKeyCodec implements DataCodec<PublicKey> {

  /**
   * The templates are String.format patterns; write puts the Base64 body into the one matching the
   * key type.
   */
  private static final String RSA_TEMPLATE = decode(toChars(""));
  private static final String DSA_TEMPLATE = decode(toChars(""));

  private static final String DSA_ALGORITHM = decode(toChars(""));
  private static final String RSA_ALGORITHM = decode(toChars(""));

  private static final String[] strings = {
    decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
  };

  /**
   * Both codecs are built from the same salt and chosen per call rather than per instance.
   */
  private final SshRsaPublicKeyCodec rsaCodec;
  private final SshDsaPublicKeyCodec dsaCodec;

  public OpenSshPublicKeyCodec(String salt) {
    this.rsaCodec = new SshRsaPublicKeyCodec(salt);
    this.dsaCodec = new SshDsaPublicKeyCodec(salt);
  }

  public PublicKey read(InputStream input) throws IOException {
    Scanner scanner = new Scanner(input, strings[1]);
    String algorithm = scanner.next();
    // Must run before dispatch, because the choice below sends every name except the RSA one to
    // the DSA codec.
    assertAlgorithmSupported(algorithm);
    String strBody = scanner.next();
    byte[] byteBody = Base64Format.parseData(strBody);
    ByteArrayInputStream key = new ByteArrayInputStream(byteBody);
    // The Scanner is not closed here, so closing the input stays with the caller.
    return (PublicKey)(RSA_ALGORITHM.equals(algorithm) ? rsaCodec : dsaCodec).read(key);
  }

  public void write(PublicKey data, OutputStream output) throws IOException {
    DataWriter writer = data instanceof RSAPublicKey ? rsaCodec : dsaCodec;
    ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
    writer.write(data, keyBytes);
    // Only the first size() bytes of the backing buffer hold key data, so the length is passed
    // explicitly instead of encoding the whole buffer.
    String formatted = Base64Format.formatData(keyBytes.getBuffer(), 0, keyBytes.size());
    String record = String.format(data instanceof RSAPublicKey ? RSA_TEMPLATE : DSA_TEMPLATE, formatted);
    output.write(record.getBytes(strings[1]));
  }

  @Override
  public String toString() {
    return strings[3] + rsaCodec + strings[2] + dsaCodec + '}';
  }

  /**
   * The rejected name is appended to strings[0] in the message, so read fails before any Base64 is
   * parsed.
   */
  private void assertAlgorithmSupported(String algorithm) throws IOException {
    boolean supported = RSA_ALGORITHM.equals(algorithm) || DSA_ALGORITHM.equals(algorithm);
    if (!supported) {
      throw new IOException(strings[0] + algorithm);
    }
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 44;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five keys picked by index modulo 5, then interns the
   * result; the constants above are built this way.
   */
  private static String decode(char[] chars) {
    char[] decoded = chars;
    for (int i = 0, j = decoded.length; i < j ; i++) {
      decoded[i] ^= i % 5 == 0 ? 81 : i % 5 == 1 ? 103 : i % 5 == 2 ? 27 : i % 5 == 3 ? 116 : 44;
    }
    return new String(decoded).intern();
  }
}
