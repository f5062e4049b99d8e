/*
 * Codec that writes and reads a RangeRequest as a line of tokens: the command name, the path, then
 * an optional offset and length. Both directions use FtpTokenIO with one fixed encoding from
 * STRINGS. The path is quoted when it holds a space, so it reads back as one token. read returns
 * null when the first token is not this codec's name.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <u>MultiArgFormat</u> implements a format for commands with a path
 * followed by an optional offset and length.
 */
public final class MultiArgFormat implements Codec
{
  private static final String[] STRINGS =
  {
    xorToString(xorToChars("")), xorToString(xorToChars("")),
    xorToString(xorToChars("")),
  };
  
  public String getName() { return STRINGS[1]; }

  public Class getType() { return RangeRequest.class; }

  public String getPrefix() { return STRINGS[0]; }

  public boolean isMultiline() { return true; }

  public void write(final FtpCommand command, final OutputStream out)
    throws IOException 
  {
    RangeRequest rr = (RangeRequest)command;

    FtpTokenIO.writeToken(getName(), STRINGS[2], false, false, out);

    FtpTokenIO.writeToken(rr.getPath(), STRINGS[2], true, true, out);
    
    FtpTokenIO.writeToken(rr.getOffset() != null ? rr.getOffset().toString() : null, STRINGS[2], false, true, out);
    
    FtpTokenIO.writeToken(rr.getLength() != null ? rr.getLength().toString() : null, STRINGS[2], false, true, out);
  }

  public FtpCommand read(final ConnectionContext2 context, final InputStream in)
    throws IOException
  {
    String token = FtpTokenIO.readToken(in, false, STRINGS[2]);

    // The name comparison ignores case; on a mismatch the first token has already been consumed
    // from the stream.
    if (!getName().equalsIgnoreCase(token))
      return null;

    String fn = FtpTokenIO.readQuotedToken(in, STRINGS[2]);

    String offset = FtpTokenIO.readToken(in, false, STRINGS[2]);
    String length = FtpTokenIO.readToken(in, false, STRINGS[2]);

    // When both numbers are present they fill offset and length. A single number after the path
    // becomes the length with offset null: the path followed by 100 gives offset null and length
    // 100. Non-numeric text makes new Long throw NumberFormatException.
    if (offset != null && length != null)
    {
      return new RangeRequest(
        context, fn, new Long(offset), new Long(length));
    }
    else if (offset != null)
    {
      return new RangeRequest(context, fn, null, new Long(offset));
    }
    
    return new RangeRequest(context, fn, null, null);
  }

  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 27; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 69;  break;
        case 1: buffer[i] ^= 104;  break;
        case 2: buffer[i] ^= 121;  break;
        case 3: buffer[i] ^= 68; break;
        default: buffer[i] ^= 27;
      }
    }
    return new String(buffer).intern();
  }
}
