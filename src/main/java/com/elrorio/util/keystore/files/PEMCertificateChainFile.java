/*
 * Binds a certificate chain to a DataSource. write puts each certificate in a text block of a
 * header line, the Base64 of its encoded bytes and a footer line, through a buffered writer that
 * is closed on every path. read tries each supplied DataReader in turn on a fresh stream from the
 * source and returns the first chain one produces. copy keeps the readers but points at another
 * source.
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

public class PEMCertificateChainFile implements DataSourceFile<Certificate[]> {

  private static final String[] strings = {

  decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    
  };

  private final DataSource source;
  /**
   * Tried in array order by read; an empty array makes read go straight to its exception.
   */
  private final DataReader<Certificate[]>[] readers;

  /**
   * Only source is checked for null; the readers array is kept as passed.
   */
  public PEMCertificateChainFile(DataSource source, DataReader<Certificate[]>... readers) {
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

  public void write(Certificate[] certs) throws IOException {
    boolean stopOnFailure = KeyStoreWriter.stopOnFailure;
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
    try {
      for (Certificate cert : certs) {
        writer.write(strings[0]);
        writer.newLine();
        // getEncoded can throw CertificateEncodingException, which the catch below turns into an
        // IOException.
        String formatted = Base64Format.formatData(cert.getEncoded());
        writer.write(formatted);
        writer.newLine();
        writer.write(strings[1]);
        writer.newLine();
        //noinspection ConstantConditions
        if (stopOnFailure) {
          break;
        }
      }
    } catch (Exception e) {
      // Wrapping keeps the method to IOException only, while finally still releases the writer.
      throw IOTools.ioException(e);
    } finally {
      IOTools.close(writer);
    }
  }

  public Certificate[] read() throws IOException {
    // A failing reader's exception is swallowed and the next reader is tried; if none succeeds,
    // the causes are lost and a single IOException is thrown.
    for (DataReader<Certificate[]> reader : readers) {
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
   * Passes the same readers array reference, so both files share it.
   */
  public DataSourceFile<Certificate[]> copy(DataSource source) {
    return new PEMCertificateChainFile(source, readers);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder(strings[2]);
    buffer.append(source);
    buffer.append(strings[3]);
    buffer.append(Arrays.asList(readers));
    buffer.append('}');
    return buffer.toString();
  }

  /**
   * Opens a new stream for each attempt, so every reader starts at the beginning of the data, and
   * closes it even when the reader throws.
   */
  private Certificate[] read(DataReader<Certificate[]> reader) throws Exception {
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
      chars[0] ^= 24;
    }
    return chars;
  }

  /**
   * Same XOR scheme as the other files, with its own five keys.
   */
  private static String decode(char[] chars) {
    char[] decoded = chars;
    for (int i = 0, j = decoded.length; i < j ; i++) {
      decoded[i] ^= i % 5 == 0 ? 115 : i % 5 == 1 ? 76 : i % 5 == 2 ? 37 : i % 5 == 3 ? 15 : 24;
    }
    return new String(decoded).intern();
  }
}
