package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * {@code CompressedTransferMode} is a data transfer mode controlling method
 * of data transfer between the host and the server. Text is sent line by
 * line, with line ends and the end of data marked by escape codes, and the
 * data can optionally be deflated.
 */
public final class CompressedTransferMode implements Transfer {

  private static final String DEFAULT_ENCODING = decodeConstant(encodeConstant(""));
  private static final String LINE_SEPARATOR = System.getProperty(decodeConstant(encodeConstant("")));
  private static final int BUFFER_SIZE = 8092;

  private final String encoding;
  private final int bufferSize;
  private final boolean compressed;

  /**
   * Creates an instance of {@code CompressedTransferMode} with the
   * specified encoding and buffer size, deciding whether the data is
   * to be compressed.
   *
   * @param encoding the string value 
   *                 which corresponds to the encoding used 
   *                 for encoding/decoding the data.
   * @param bufferSize a value of type int which is the
   *                   size of the buffer controlling
   *                   efficiency of the transfer.
   * @param compressed a value of type boolean which
   *                   indicates whether the data is compressed.
   */
  public CompressedTransferMode(String encoding, int bufferSize, boolean compressed) {
    Assert.isValidString(encoding);
    this.encoding = encoding;
    Assert.greater(bufferSize, 0L, decodeConstant(encodeConstant("")));
    this.bufferSize = bufferSize;
    this.compressed = compressed;
  }

  /**
   * Creates an instance of {@code CompressedTransferMode}, specifying
   * whether the data is to be compressed. Default values are used for
   * encoding and buffer size ({@code 8092}).
   *
   * @param compressed a value of type boolean which
   *                   indicates whether the data is compressed.
   */
  public CompressedTransferMode(boolean compressed) {
    this(DEFAULT_ENCODING, BUFFER_SIZE, compressed);
  }

  /**
   * Default constructor. Creates an instance of {@code CompressedTransferMode}
   * with the default encoding and buffer size ({@code 8092}).
   */
  public CompressedTransferMode() {
    this(DEFAULT_ENCODING, BUFFER_SIZE, false);
  }

  /**
   * @see Transfer#supportsResume()
   */
  public boolean closesConnection() {
    return false;
  }

  /**
   * @see Transfer#encode(InputStream, OutputStream, TransferListener)
   */
  public void upload(InputStream is, OutputStream os, TransferListener progressListener) {
    Throwable ex = null;
    long totalBytes = 0;
    try {
      InputStreamReader reader = new InputStreamReader(wrapInput(is, false));
      os = wrapOutput(os, compressed);

      StringBuffer lineBuffer = new StringBuffer();

      boolean first = true;
      String eol = System.getProperty(decodeConstant(encodeConstant("")));
      while (IOTools.readSequence(reader, lineBuffer, eol, false) != -1) {
        if (!first) {
          os.write(255);
          os.write(1);
        }

        byte[] bytes = lineBuffer.toString().getBytes(encoding);
        os.write(bytes);
        totalBytes += lineBuffer.length() + 2L;
        progressListener.dataTransferred(this, lineBuffer.length() + 2, totalBytes);

        if (first) first = false;
        lineBuffer.setLength(0);
      }

      os.write(255);
      os.write(3);
      totalBytes += 2L;
      progressListener.dataTransferred(this, 2L, totalBytes);

      finish(os);
    } catch (Throwable e) {
      ex = e;
    } finally {
      IOTools.close(is);
      progressListener.transferCompleted(this, totalBytes, ex);
    }
  }

  /**
   * @see Transfer#decode(InputStream, OutputStream, TransferListener)
   */
  public void download(InputStream is, OutputStream os, TransferListener progressListener) {
    Throwable ex = null;
    long totalBytes = 0;
    try {
      is = wrapInput(is, compressed);
      Writer writer = new OutputStreamWriter(wrapOutput(os, false), encoding);

      int bytes = 0;
      int mode;
      while ((mode = is.read()) != -1) {
        bytes = 1;
        if (mode == 255) {
          mode = is.read();
          ++bytes;
          if (mode == -1) break;
          if (Flags.isValidMode(mode)) {
            writer.write(LINE_SEPARATOR);
            bytes += LINE_SEPARATOR.length();
            boolean code3 = Flags.isBit2Set(mode);
            if (code3) break;
            continue;
          }
        }

        writer.write(mode);
        totalBytes += bytes;
        progressListener.dataTransferred(this, bytes, totalBytes);
      }

      totalBytes += bytes;
      progressListener.dataTransferred(this, bytes, totalBytes);

      writer.flush();
    } catch (Throwable e) {
      ex = e;
    } finally {
      IOTools.close(os);
      progressListener.transferCompleted(this, totalBytes, ex);
    }
  }

  private InputStream wrapInput(InputStream is, boolean compressed) {
    is = new BufferedInputStream(is, bufferSize);
    return compressed
        ? new InflaterInputStream(is)
        : is;
  }

  private OutputStream wrapOutput(OutputStream os, boolean compressed) {
    os = new BufferedOutputStream(os, bufferSize);
    return compressed
        ? new DeflaterOutputStream(os)
        : os;
  }

  private void finish(OutputStream os) throws IOException {
    if (os instanceof DeflaterOutputStream) {
      ((DeflaterOutputStream) os).finish();
    }
    os.flush();
  }

  private static char[] encodeConstant(String constant) {
    char[] chars = constant.toCharArray();
    if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'b');
    return chars;
  }

  private static String decodeConstant(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i)
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '\020' : i % 5 == 1 ? 'F' : i % 5 == 2 ? '\022' : i % 5 == 3 ? 'w' : 'b'));
    return (new String(chars)).intern();
  }
}
