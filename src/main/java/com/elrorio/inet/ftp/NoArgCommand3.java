/*
 * Represents a protocol command without arguments. Its name is a fixed text built once at class
 * load and its parameter string is always empty. accept passes the command to onEvent of an
 * observer that must be a ConnectionEventHandler; any other observer makes the cast throw
 * ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * Contains protocol command.
 */
public final class NoArgCommand3 extends FtpCommand
{
  private static final String NAME = xorToString(xorToChars(""));

  public NoArgCommand3( ConnectionContext2 context ) { super( context ); }

  public String getName() { return NAME; }

  public String getParametersString() { return ""; } 

  protected void accept( EventHandler observer )
  {
    ((ConnectionEventHandler)observer).onEvent( this );
  }
  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 113; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 79;  break;
        case 1: buffer[i] ^= 39;  break;
        case 2: buffer[i] ^= 27;  break;
        case 3: buffer[i] ^= 7; break;
        default: buffer[i] ^= 113;
      }
    }
    return new String(buffer).intern();
  }
}
