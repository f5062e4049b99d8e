package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the <tt>SSH_FXP_READLINK</tt> packet.
 * <pre>
 *    uint32     id
 *    string     path
 * </pre>
 */
public class SshFxpReadlink extends SftpPacket implements Dispatchable
{
  /**
   * Unique readlink packet identifier
   */
  public static final int TYPE = 0x13;

  /**
   * The path of the symlink to read
   */
  private final String path;



  /**
   * Creates an <tt>SSH_FXP_READLINK</tt> packet from the data read from the
   * specified <tt>InputStream</tt>.
   *
   * @param in The <tt>InputStream</tt> from which the message is read
   * @param encoding The character encoding of the symlink path
   * @return The readlink packet read from the stream
   * @throws IOException If I/O errors occur
   */
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    long id = SshUint32.readLongFrom(in);
    SftpPacket result = new SshFxpReadlink(SshString.readValue(in, encoding));
    result.setId(id);
    return result;
  }

  /**
   * Creates an <tt>SSH_FXP_READLINK</tt> packet for the specified path
   *
   * @param path The symlink path to read
   */
  public SshFxpReadlink(String path)
  {
    super(TYPE);
    Assert.notNull(path);
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }

  /**
   * Writes this readlink packet using the specified <tt>OutputStream</tt>
   *
   * @param out The <tt>OutputStream</tt> to write the packet to
   * @param encoding The character encoding of the symlink path
   * @throws IOException If I/O errors occur
   */
  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);
    SshString.writeValue(path, encoding, out);
  }

  /**
   * Accept a <tt>PacketDispatcher</tt>. This is an implementation of the
   * <i>Visitor</i> pattern.
   *
   * @param dispatcher The dispatcher to accept
   * @return The resulting packet from <tt>dispatcher</tt>
   * @throws IOException If I/O errors occur
   */
  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException
  {
    Assert.notNull(dispatcher);
    return ((PacketDispatcher3)dispatcher).onSshFxpReadlink(this);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return prefix + path;
  }

  private final static int [] xorKeys = new int []{0x63,0x1c,0x16,0x3e,0x2c};

  static private final String prefix;
  static
  {
    prefix = decodeString(toScrambledChars(""));
  }

  private static char [] toScrambledChars(String message)
  {
    char [] chars = message.toCharArray();
    if(chars.length < 2)
    {
      chars[0] ^= 0x2c;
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
}
