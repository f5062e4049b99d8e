/*
 * Codec that writes and reads a SingleArgCommand as one line: the command name, a space, then the
 * argument unquoted. read returns null when the first token is not this codec's name, compared
 * ignoring case. Otherwise the rest of the stream becomes the argument.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p/>
 * <u>SingleArgFormat</u> implements a format for commands with a single 
 * argument.
 * </p>
 */
public final class SingleArgFormat implements Codec     
{
  /**
   * Built once at class load: index 2 is the command name, index 1 the encoding passed to
   * FtpTokenIO, index 0 the prefix.
   */
  private static final String[] STRINGS =
  {
    xorToString(xorToChars("")), xorToString(xorToChars("")),
    xorToString(xorToChars("")),
  };

  public String getName() { return STRINGS[2]; }

  public Class getType() { return SingleArgCommand.class; }

  public String getPrefix() { return STRINGS[0]; }

  public boolean isMultiline() { return false; }

  public void write(final FtpCommand command, final OutputStream out) 
    throws IOException
  {
    SingleArgCommand arg = (SingleArgCommand) command;
    
    FtpTokenIO.writeToken(getName(), STRINGS[1], false, false, out);
           
    FtpTokenIO.writeToken(arg.getArgument(), STRINGS[1], false, true, out);
  }

  public FtpCommand read(final ConnectionContext2 context, final InputStream in) 
    throws IOException
  {
    String token = FtpTokenIO.readToken(in, false, STRINGS[1]);

    if (!getName().equalsIgnoreCase(token))
      return null;

    // With isLast true the read runs to end of stream, so an argument with spaces such as "my
    // file" comes back whole even though write does not quote it. With nothing after the name the
    // argument is null.
    String arg = FtpTokenIO.readToken(in, true, STRINGS[1]);
    
    return new SingleArgCommand(context, arg);
  }
  
  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 23; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 77;  break;
        case 1: buffer[i] ^= 31;  break;
        case 2: buffer[i] ^= 32;  break;
        case 3: buffer[i] ^= 10; break;
        default: buffer[i] ^= 23;
      }
    }
    return new String(buffer).intern();
  }
}
