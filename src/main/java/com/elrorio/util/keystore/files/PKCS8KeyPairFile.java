/*
 * Binds a key pair to a DataSource. write stores only the private key's encoded bytes, raw and
 * without text framing. read tries each supplied DataReader on a fresh stream from the source and
 * returns the first KeyPair produced, so rebuilding the full pair is up to the readers.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.util.Arrays;

public class PKCS8KeyPairFile implements DataSourceFile<KeyPair> {

  private static final String[] strings = {

  decode(toChars(""))
    ,decode(toChars(""))
    ,decode(toChars(""))
    
  };

  private final DataSource source;
  private final DataReader<KeyPair>[] readers;

  public PKCS8KeyPairFile(DataSource source, DataReader<KeyPair>... readers) {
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
   * Only keyPair.getPrivate() is written; the public half is not stored in the file.
   */
  public void write(KeyPair keyPair) throws IOException {
    OutputStream output = source.getOutputStream();
    try {
      byte[] encoded = keyPair.getPrivate().getEncoded();
      output.write(encoded);
    } finally {
      IOTools.close(output);
    }
  }

  /**
   * Reader failures are swallowed in turn; strings[2] is thrown once every reader has failed or
   * the array is empty.
   */
  public KeyPair read() throws IOException {
    for (DataReader<KeyPair> reader : readers) {
      try {
        return read(reader);
      } catch (Exception e) {
        //noinspection ConstantConditions
        if (KeyStoreWriter.stopOnFailure) {
          break;
        }
      }
    }
    throw new IOException(strings[2]);
  }

  /**
   * The new file shares this file's readers array.
   */
  public DataSourceFile<KeyPair> copy(DataSource source) {
    return new PKCS8KeyPairFile(source, readers);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder(strings[0]);
    buffer.append(source);
    buffer.append(strings[1]);
    buffer.append(Arrays.asList(readers));
    buffer.append('}');
    return buffer.toString();
  }

  /**
   * Each attempt opens its own stream and closes it in finally, even when the reader throws.
   */
  private KeyPair read(DataReader<KeyPair> reader) throws Exception {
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
      chars[0] ^= 103;
    }
    return chars;
  }

  /**
   * XORs each char with a key picked by index modulo 5 and interns the result.
   */
  private static String decode(char[] chars) {
    char[] decoded = chars;
    for (int i = 0, j = decoded.length; i < j ; i++) {
      decoded[i] ^= i % 5 == 0 ? 69 : i % 5 == 1 ? 28 : i % 5 == 2 ? 74 : i % 5 == 3 ? 20 : 103;
    }
    return new String(decoded).intern();
  }
}
