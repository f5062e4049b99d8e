package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the <tt>SSH_FXP_SYMLINK</tt> packet.
 * <pre>
 *    uint32     id
 *    string     linkpath
 *    string     targetpath
 * </pre>
 */
public class SshFxpSymlink extends SftpPacket implements Dispatchable
{
  /**
   * Unique symlink packet identifier
   */
  public static final int TYPE = 0x14;

  /**
   * The symlink path
   */
  private final String linkPath;

  /**
   * The symlinked path
   */
  private final String targetPath;



  /**
   * Creates an <tt>SSH_FXP_SYMLINK</tt> packet from the data read from the
   * specified <tt>InputStream</tt>.
   *
   * @param in The <tt>InputStream</tt> from which the message is read
   * @param encoding The character encoding of the symlink path
   * @return The symlink packet read from the stream
   * @throws IOException If I/O errors occur
   */
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    long id = SshUint32.readLongFrom(in);
    SftpPacket result = new SshFxpSymlink(
      SshString.readValue(in, encoding),
      SshString.readValue(in, encoding)
    );
    result.setId(id);
    return result;
  }

  /**
   * Creates an <tt>SSH_FXP_SYMLINK</tt> packet for the specified link and
   * target paths
   *
   * @param linkPath The symlink path
   * @param targetPath The symlinked path
   */
  public SshFxpSymlink(String linkPath, String targetPath)
  {
    super(TYPE);
    Assert.notNull(linkPath);
    Assert.notNull(targetPath);
    this.linkPath = linkPath;
    this.targetPath = targetPath;
  }

  public String getLinkPath()
  {
    return linkPath;
  }

  public String getTargetPath()
  {
    return targetPath;
  }

  /**
   * Writes this symlink packet using the specified <tt>OutputStream</tt>
   *
   * @param out The <tt>OutputStream</tt> to write the packet to
   * @param encoding The character encoding of the symlink path
   * @throws IOException If I/O errors occur
   */
  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);
    SshString.writeValue(linkPath, encoding, out);
    SshString.writeValue(targetPath, encoding, out);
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
    return ((PacketDispatcher3)dispatcher).onSshFxpSymlink(this);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    int count = SshFxpStatus2.count;
    StringBuffer buffer = new StringBuffer();
    buffer.append(array[0]);
    buffer.append(array[2]).append(linkPath);
    buffer.append(array[1]).append(targetPath);
    String result = buffer.toString();
    if(AbstractEvent.toggled)
    {
      count++;
      SshFxpStatus2.count = count;
    }
    return result;
  }

  private final static int [] xorKeys = new int []{106,66,123,9,33};

  private static final String [] array;

  static
  {
    array = new String [] {decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars(""))};
  }

  private static char [] toScrambledChars(String message)
  {
    char [] chars = message.toCharArray();
    if(chars.length < 2)
    {
      chars[0] ^= 33;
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
