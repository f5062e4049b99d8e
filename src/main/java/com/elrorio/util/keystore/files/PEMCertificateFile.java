/*
 * Binds a single certificate to a DataSource. write emits a header line, the Base64 of the
 * certificate's encoded bytes and a footer line, each ended by the platform line separator. read
 * tries each supplied DataReader on a fresh stream from the source. It returns the first
 * certificate one produces and otherwise throws strings[4] as an IOException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.util.Arrays;

public class PEMCertificateFile implements DataSourceFile<Certificate> {

  private static final String[] strings = {

  decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    
  };

  private final DataSource source;
  private final DataReader<Certificate>[] readers;

  /**
   * Only source is checked for null; an empty readers array is accepted but makes every read fail.
   */
  public PEMCertificateFile(DataSource source, DataReader<Certificate>... readers) {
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

  public void write(Certificate cert) throws IOException {
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
    try {
      // newLine writes the platform separator, so output written on different systems differs in
      // line endings.
      writer.write(strings[2]);
      writer.newLine();
      String formatted = Base64Format.formatData(cert.getEncoded());
      writer.write(formatted);
      writer.newLine();
      writer.write(strings[3]);
      writer.newLine();
    } catch (Exception e) {
      // Encoding failures from getEncoded leave as IOException; the writer is closed by finally
      // either way.
      throw IOTools.ioException(e);
    } finally {
      IOTools.close(writer);
    }
  }

  public Certificate read() throws IOException {
    // Exceptions of each reader are discarded and the next one tried, so a later reader can
    // succeed after earlier ones fail.
    for (DataReader<Certificate> reader : readers) {
      try {
        return read(reader);
      } catch (Exception e) {
        //noinspection ConstantConditions
        if (KeyStoreWriter.stopOnFailure) {
          break;
        }
      }
    }
    throw new IOException(strings[4]);
  }

  /**
   * Reuses the same readers array with the new source.
   */
  public DataSourceFile<Certificate> copy(DataSource source) {
    return new PEMCertificateFile(source, readers);
  }

  @Override
  public String toString() {
    // Uses strings[1] before strings[0], the reverse of their index order.
    StringBuilder buffer = new StringBuilder(strings[1]);
    buffer.append(source);
    buffer.append(strings[0]);
    buffer.append(Arrays.asList(readers));
    buffer.append('}');
    return buffer.toString();
  }

  /**
   * A new stream is opened and closed for each reader attempt.
   */
  private Certificate read(DataReader<Certificate> reader) throws Exception {
    InputStream input = source.getInputStream();
    try {
      return reader.read(input);
    } finally {
      IOTools.close(input);
    }
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 78;
    }
    return chars;
  }

  /**
   * XORs each char with a key chosen by index modulo 5 and interns the result.
   */
  private static String decode(char[] chars) {
    char[] decoded = chars;
    for (int i = 0, j = decoded.length; i < j ; i++) {
      decoded[i] ^= i % 5 == 0 ? 121 : i % 5 == 1 ? 69 : i % 5 == 2 ? 86 : i % 5 == 3 ? 54 : 78;
    }
    return new String(decoded).intern();
  }
}
