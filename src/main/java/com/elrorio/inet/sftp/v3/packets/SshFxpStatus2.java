package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the <tt>SSH_FXP_STATUS</tt> packet.
 * <pre>
 *   	uint32		id
 *   	uint32		error_code
 *   	string		error_message
 *   	string		language_tag
 * </pre>
 */
public class SshFxpStatus2 extends SshFxpStatus
{
  /**
   * A human readable error message returned from the server
   */
  protected final String message;

  protected final String languageTag;



  /**
   * Creates an <tt>SSH_FXP_STATUS</tt> packet from the data read from the
   * specified <tt>InputStream</tt>.
   *
   * @param in The <tt>InputStream</tt> from which the message is read
   * @param encoding The character encoding of the error message
   * @return The status packet read from the stream
   * @throws IOException If I/O errors occur
   */
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    long id = SshUint32.readLongFrom(in);
    SftpPacket result = new SshFxpStatus2(
      SshUint32.readIntFrom(in),
      SshString.readValue(in, encoding),
      SshString.readValue(in, encoding)
    );
    result.setId(id);
    return result;
  }

  /**
   * Creates an <tt>SSH_FXP_STATUS</tt> packet for the specified status
   * code and message
   *
   * @param status The status code
   * @param message The human-readable error message
   * @param languageTag The language tag
   */
  public SshFxpStatus2(int status, String message, String languageTag)
  {
    super(status);
    Assert.notNull(message);
    Assert.notNull(languageTag);
    this.message = message;
    this.languageTag = languageTag;
  }

  /**
   * Returns the error message carried by this <tt>SSH_FXP_STATUS</tt> packet
   *
   * @return The error message
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * Returns the language tag associated with the error message carried by
   * this packet
   *
   * @return A string containing a language tag
   */
  public String getLanguageTag()
  {
    return languageTag;
  }

  /**
   * Writes this status packet using the specified <tt>OutputStream</tt>
   *
   * @param out The <tt>OutputStream</tt> to write the packet to
   * @param encoding The character encoding of the error message
   * @throws IOException If I/O errors occur
   */
  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);
    SshString.writeValue(message, encoding, out);
    SshString.writeValue(languageTag, encoding, out);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    int count = SshFxpStatus2.count;
    StringBuffer buffer = new StringBuffer();
    buffer.append(super.toString());
    buffer.append(array[0]).append(message);
    buffer.append(array[1]).append(languageTag).append("");
    String result = buffer.toString();
    if(count != 0)
    {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
    return result;
  }

  private final static int [] xorKeys = new int []{63,116,40,123,16};

  private static final String [] array;

  static
  {
    array = new String [] {decodeString(toScrambledChars("")), decodeString(toScrambledChars(""))};
  }

  private static char [] toScrambledChars(String message)
  {
    char [] chars = message.toCharArray();
    if(chars.length < 2)
    {
      chars[0] ^= 16;
    }
    return chars;
  }

  private static String decodeString(char [] chars)
  {
    for(int i = 0; i < chars.length; i++)
    {
      chars[i] ^= xorKeys[i % 5];
    }
    return new String(chars).intern();
  }

  static public int count;
}
