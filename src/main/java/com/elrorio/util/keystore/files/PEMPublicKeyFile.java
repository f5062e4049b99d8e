/*
 * Stores a public key as a text block and reads it back. write emits strings[6], the Base64 of the
 * key's encoded form and strings[7] on separate lines. read scans lines for the first one
 * containing strings[4] and joins the trimmed lines after it, up to one containing strings[3]. It
 * Base64-decodes the result and passes the bytes to each DataReader in turn until one returns a
 * key.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.PublicKey;
import java.util.Arrays;

public class PEMPublicKeyFile implements DataSourceFile<PublicKey> {

  private static final String[] strings = {

  decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    
  };

  private final DataSource source;
  private final DataReader<PublicKey>[] readers;

  public PEMPublicKeyFile(DataSource source, DataReader<PublicKey>... readers) {
    Assert.notNull(source);
    this.source = source;
    this.readers = readers;
  }

  public boolean writeAllowed() {
    return source.writeAllowed();
  }

  public boolean readAllowed() {
    return source.readAllowed();
  }

  /**
   * No catch is needed: PublicKey.getEncoded declares no checked exception, and finally closes the
   * writer on every path.
   */
  public void write(PublicKey data) throws IOException {
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
    try {
      writer.write(strings[6]);
      writer.newLine();
      String formatted = Base64Format.formatData(data.getEncoded());
      writer.write(formatted);
      writer.newLine();
      writer.write(strings[7]);
      writer.newLine();
    } finally {
      IOTools.close(writer);
    }
  }

  public PublicKey read() throws IOException {
    boolean stopOnFailure = KeyStoreWriter.stopOnFailure;
    BufferedReader reader = new BufferedReader(new InputStreamReader(source.getInputStream()));
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        // Lines before the start marker, and text before it on its own line, are skipped.
        int index = line.indexOf(strings[4]);
        if (index != -1) {
          StringBuffer content = new StringBuffer();
          // index serves only as the stop test; trimming keeps indentation and trailing spaces out
          // of the Base64 text, and with no end marker every line to end of input is collected.
          while ((line = reader.readLine()) != null && (index = line.indexOf(strings[3])) == -1) {
            content.append(line.trim());
            //noinspection ConstantConditions
            if (stopOnFailure) {
              break;
            }
          }
          // The first start marker decides the result; any later blocks are never read.
          return read(Base64Format.parseData(content.toString()));
        }
      }
      // Reached only when no line contains the start marker, which includes an empty source.
      throw new IOException(strings[5]);
    } finally {
      IOTools.close(reader);
    }
  }

  public DataSourceFile<PublicKey> copy(DataSource source) {
    return new PEMPublicKeyFile(source, readers);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder(strings[1]);
    buffer.append(source);
    buffer.append(strings[2]);
    buffer.append(Arrays.asList(readers));
    buffer.append('}');
    return buffer.toString();
  }

  /**
   * Each reader gets its own ByteArrayInputStream over the same bytes, so a failed attempt cannot
   * leave a partly consumed stream for the next.
   */
  private PublicKey read(byte[] bytes) throws IOException {
    for (DataReader<PublicKey> reader : readers) {
      try {
        return reader.read(new ByteArrayInputStream(bytes));
      } catch (Exception e) {
        //noinspection ConstantConditions
        if (KeyStoreWriter.stopOnFailure) {
          break;
        }
      }
    }
    throw new IOException(strings[0]);
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 55;
    }
    return chars;
  }

  /**
   * Same per-index XOR decoding as the other files, with this file's keys.
   */
  private static String decode(char[] chars) {
    char[] decoded = chars;
    for (int i = 0, j = decoded.length; i < j ; i++) {
      decoded[i] ^= i % 5 == 0 ? 58 : i % 5 == 1 ? 47 : i % 5 == 2 ? 71 : i % 5 == 3 ? 51 : 55;
    }
    return new String(decoded).intern();
  }
}
