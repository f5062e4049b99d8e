/*
 * Writes one certificate as text. strings[2], the Base64 of its encoded bytes and strings[1] are
 * joined into one string. That string is encoded by StringTools with strings[0] and written in a
 * single call to the stream, which stays open.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;

public class PemCertificateWriter implements DataWriter<Certificate> {

  private static final String[] strings = {

  decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    
  };

  public void write(Certificate cert, OutputStream output) throws IOException {
    try {
      // Building the whole record first means a getEncoded failure writes nothing to the stream.
      StringBuilder builder = new StringBuilder(strings[2]);
      builder.append(Base64Format.formatData(cert.getEncoded()));
      builder.append(strings[1]);
      output.write(StringTools.encode(builder.toString(), strings[0]));
    } catch (Exception e) {
      // Any failure, including a certificate encoding error, is rethrown as an IOException.
      throw IOTools.ioException(e);
    }
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 5;
    }
    return chars;
  }

  /**
   * Decodes the constants above by XORing each char with one of five keys chosen by index modulo
   * 5.
   */
  private static String decode(char[] chars) {
    char[] decoded = chars;
    for (int i = 0, j = decoded.length; i < j ; i++) {
      decoded[i] ^= i % 5 == 0 ? 13 : i % 5 == 1 ? 106 : i % 5 == 2 ? 107 : i % 5 == 3 ? 59 : 5;
    }
    return new String(decoded).intern();
  }
}
