/*
 * Represents a protocol command with a long offset that must be zero or more. getParametersString
 * appends the offset to a fixed prefix. accept passes the command to handleListing of an observer
 * that must be a ListEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Contains protocol command with a non-negative offset argument.
 */
public final class OffsetCommand2 extends FtpCommand
{
  private final long offset;
  
   private static final String[] STRINGS =
  {
    xorToString(xorToChars("")),
      
    xorToString(xorToChars("")),
      
    xorToString(xorToChars("")),
  };
  
  public OffsetCommand2(ConnectionContext2 context, long offset)
  {
    super(context);
    // The failure message is a fixed text followed by the offset, so constructing with -5 is
    // rejected with a message ending in -5. The message is built on every call, whether the offset
    // is valid or not.
    Assert.greaterOrEqual(offset, 0L, 
      STRINGS[0] + offset);
    
    this.offset = offset;
  }
  
  public long getOffset() { return offset; }

  public String getName() { return STRINGS[1]; }

  public String getParametersString() { return STRINGS[2] + offset; } 

  protected void accept( EventHandler observer )
  {
    ((ListEventHandler)observer).handleListing( this );
  }

  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 103; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 112;  break;
        case 1: buffer[i] ^= 76;  break;
        case 2: buffer[i] ^= 49;  break;
        case 3: buffer[i] ^= 118; break;
        default: buffer[i] ^= 103;
      }
    }
    return new String(buffer).intern();
  }
}
