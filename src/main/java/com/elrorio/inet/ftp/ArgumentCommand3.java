/*
 * Represents a protocol command carrying one string argument, which must pass Assert.isValidString
 * at construction. getParametersString joins a fixed prefix and the argument. accept passes the
 * command to onArgumentCommand of an observer that must be an ArgumentCommandHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Contains protocol command with string argument.
 */
public final class ArgumentCommand3 extends FtpCommand
{
  private final String argument;
   /**
    * Built once at class load: index 1 is the command name, index 0 the text that precedes the
    * argument.
    */
   private static final String[] STRINGS =
  {
    xorToString(xorToChars("")),
      
    xorToString(xorToChars("")),
  };
  public ArgumentCommand3( ConnectionContext2 context, String argument )
  {
    super(context);
    Assert.isValidString( argument );
    this.argument = argument;
  }

  public String getArgument() { return argument; }

  public String getName() { return STRINGS[1]; }
  
  public String getParametersString() { return  STRINGS[0] + argument; } 

  /**
   * Any observer that is not an ArgumentCommandHandler makes this cast throw ClassCastException.
   */
  protected void accept( EventHandler observer )
  {
    ((ArgumentCommandHandler)observer).onArgumentCommand( this );
  }

  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 41; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 46;  break;
        case 1: buffer[i] ^= 62;  break;
        case 2: buffer[i] ^= 61;  break;
        case 3: buffer[i] ^= 101; break;
        default: buffer[i] ^= 41;
      }
    }
    return new String(buffer).intern();
  }
}
