/*
 * Static helpers that read space-separated tokens from a byte stream and write them back. The
 * readers skip leading spaces and return null at end of stream or when nothing was collected. They
 * consume the byte that ends a token, so successive calls walk the stream token by token.
 * writeToken writes an optional leading space and the encoded token, quoting it on request when it
 * contains a space.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FtpTokenIO 
{

  private FtpTokenIO()
  {
  }
  
  public static final char SPACE = ' ';
  public static final char QUOTE = '\"';

  public static String readToken(
    final InputStream in, final boolean isLast, final String encoding) 
    throws IOException
  {
    Buffer buff = new Buffer(10);

    int c;
    while ((c = in.read()) == SPACE)
    {
    }
    if (c == -1)
      return null;
    buff.append((byte)c);

    // With isLast true only end of stream stops the loop, so spaces stay in the token: for input "
    // ab cd" the result is "ab" when isLast is false and "ab cd" when it is true.
    while ((c = in.read()) != -1 && (isLast || c != SPACE))
    {
      buff.append((byte)c);
    }

    return (buff.getLength() > 0) ? StringTools.decode(
      buff.getBuffer(), 0, buff.getLength(), encoding) : null;
  }

  public static String readQuotedToken(
    final InputStream in, final String encoding) 
    throws IOException
  {
    Buffer buff = new Buffer(10);

    int c;
    while ((c = in.read()) == SPACE)
    {
    }
    if (c == -1)
      return null;

    // After an opening quote, spaces are kept and only the closing quote or end of stream stops
    // the read; neither quote is stored.
    boolean inQuotes = (c == QUOTE);
    if (!inQuotes)
      buff.append((byte)c);

    while ((c = in.read()) != -1 && 
           (c != SPACE || inQuotes) && 
           (!inQuotes || c != QUOTE))
    {
      buff.append((byte)c);
    }

    return (buff.getLength() > 0) ? StringTools.decode(
      buff.getBuffer(), 0, buff.getLength(), encoding) : null;
  }

  public static void writeToken(
    final String token, final String encoding, final boolean isQuoted, 
    final boolean space, final OutputStream out)
      throws IOException
  {
    if (!StringTools.isValidString(token))
      return;

    if (space)
      out.write(SPACE);

    byte[] b = StringTools.encode(token, encoding);

    if (isQuoted && token.indexOf(SPACE) != -1)
    {
      out.write(QUOTE);
      out.write(b);
      out.write(QUOTE);
    }
    else
    {
      out.write(b);
    }
  }
}
