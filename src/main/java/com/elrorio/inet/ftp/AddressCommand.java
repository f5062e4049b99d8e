/*
 * Represents a protocol command whose single argument is a transport address. The constructor
 * takes the connection context and a non-null address. getParametersString puts a fixed text
 * before the address as formatted by TransportAddressFormatter, and uses the address's own
 * toString instead when formatting throws FormatException. accept hands the command to an observer
 * that must be a DataEventHandler2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Contains protocol command with one argument of TransportAddress type.
 */
public final class AddressCommand extends FtpCommand
{
  private final TransportAddress address;
  
  /**
   * Fixed texts built once when the class loads: index 1 is the command name, index 0 the text
   * placed before the address.
   */
  private static final String[] STRINGS =
  {
    xorToString(xorToChars("")),
      
    xorToString(xorToChars("")),
  };
  
  public AddressCommand( ConnectionContext2 context, TransportAddress address )
  {
    super( context );
    // Rejects a null address up front, so both branches of getParametersString can use it.
    Assert.notNull( address );
    this.address = address;
  }

  public TransportAddress getAddress() { return address; }

  public String getName() { return STRINGS[1]; }

  public String getParametersString() 
  { 
    try
    {
      return STRINGS[0] +  (new TransportAddressFormatter()).format( address );
    }
    catch( FormatException e )
    {
      return STRINGS[0] + address.toString();
    }
  }

  protected void accept( EventHandler observer )
  {
    ((DataEventHandler2)observer).handleActivePort( this );
  }
  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 78; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 99;  break;
        case 1: buffer[i] ^= 17;  break;
        case 2: buffer[i] ^= 89;  break;
        case 3: buffer[i] ^= 104; break;
        default: buffer[i] ^= 78;
      }
    }
    return new String(buffer).intern();
  }
}
