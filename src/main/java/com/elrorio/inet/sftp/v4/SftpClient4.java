package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * An implementation of the SFTP protocol, version 4.
 */
public class SftpClient4 extends SftpClient3
{
  /**
   * The protocol version of this client
   */
  public static final int VERSION = 4;

  /**
   * Creates an SFTP client and initializes its connection with the
   * server.
   *
   * @param connection An SFTP connection
   * @param configuration The SFTP configuration
   * @throws IOException If an I/O error occurs during initialization
   */
  public SftpClient4(Connection connection, SftpConfiguration configuration)
    throws IOException
  {
    super(VERSION, connection, configuration);
    setupReader();
    initProtocol();
  }

  /**
   * Constructor for subclasses; it neither sets up the reader nor
   * initializes the protocol
   *
   * @param version The protocol version
   * @param connection An SFTP connection
   * @param configuration The SFTP configuration
   * @throws IOException If an I/O error occurs during initialization
   */
  protected SftpClient4(
    int version,
    Connection connection,
    SftpConfiguration configuration)
    throws IOException
  {
    super(version, connection, configuration);
  }

  /**
   * Registers packet types associated with this version of the
   * protocol
   */
  @Override
  protected void setupReader()
  {
    super.setupReader();
    registerPacket(105, SshFxpAttrs2.class);
    registerPacket(104, SshFxpName2.class);
    registerPacket(101, SshFxpStatus2.class);
  }

  /**
   * Returns a new <tt>SftpFile4</tt> associated with the specified path
   * string.
   *
   * @param path The file path string
   * @return A new <tt>SftpFile4</tt>
   */
  @Override
  public JFile getFile(String path)
  {
    Assert.notNull(path);
    return new SftpFile4(path, this);
  }

  /**
   * Returns a new <tt>SftpFile4</tt> under the specified parent file with
   * the specified child file name.
   *
   * @param parent The parent file
   * @param child The child file name
   * @return A new <tt>SftpFile4</tt>
   */
  @Override
  public JFile getFile(JFile parent, String child)
  {
    boolean test = reversed;
    Assert.notNull(parent);
    Assert.notNull(child);
    Assert.isTrue(parent instanceof SftpFile4, messages[0]);
    SftpFile4 file = new SftpFile4(
      (SftpFile4)parent,
      child,
      this
    );
    if(AbstractEvent.toggled)
    {
      reversed = !test;
    }
    return file;
  }

  /**
   * Returns a new <tt>SftpFile4</tt> under the specified parent file with
   * the specified child file name, initialized with the specified
   * attributes.
   *
   * @param parent The parent file
   * @param child The child file name
   * @param attrs Attributes describing the new file
   * @return A new <tt>SftpFile4</tt> initialized with the specified
   * attributes
   */
  @Override
  public JFile getFile(JFile parent, String child, SftpFileAttributes attrs)
  {
    boolean test = reversed;
    Assert.notNull(parent);
    Assert.notNull(child);
    Assert.isTrue(parent instanceof SftpFile4, messages[0]);
    Assert.isTrue(attrs instanceof SftpFileAttributes2, messages[1]);
    SftpFile4 file = new SftpFile4(
      (SftpFile4)parent,
      child,
      (SftpFileAttributes2)attrs,
      this
    );
    if(test)
    {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
    return file;
  }

  /**
   * Sends an <tt>SSH_FXP_MKDIR</tt> packet to the server.
   *
   * @param path Path of the directory to create
   * @param attrs Attributes of the new directory
   * @throws SftpException If the specified directory could not be
   * created
   */
  @Override
  public void mkdir(String path, SftpFileAttributes attrs)
    throws SftpException
  {
    SshFxpMkdir2 mkdir = new SshFxpMkdir2(path, (SftpFileAttributes2)attrs);
    sendStatusRequest(mkdir);
  }

  /**
   * Sends an <tt>SSH_FXP_STAT</tt> packet to the server, requesting the
   * attributes selected by {@link #getStatFlags()}.
   *
   * @param path The path to stat
   * @return The returned file attributes
   * @throws SftpException If the specified path could not
   * be stat'd
   */
  @Override
  public SftpFileAttributes stat(String path) throws SftpException
  {
    SshFxpStat2 stat =
      new SshFxpStat2(path, getStatFlags());
    return getStat(stat);
  }

  /**
   * The attribute flags requested by the stat methods
   *
   * @return The attribute flags to be requested
   */
  protected AttributePresenceFlags2 getStatFlags()
  {
    AttributePresenceFlags2 flags =
      new AttributePresenceFlags2();
    flags.setCreateTimePresent();
    flags.setOwnerGroupPresent();
    flags.setPermissionsPresent();
    flags.setSizePresent();
    return flags;
  }

  /**
   * Sends an <tt>SSH_FXP_LSTAT</tt> packet to the server, requesting the
   * attributes selected by {@link #getStatFlags()}.
   *
   * @param path The path of the link to lstat
   * @return The returned file attributes
   * @throws SftpException If the specified path could not
   * be lstat'd
   */
  @Override
  public SftpFileAttributes lstat(String path) throws SftpException
  {
    SshFxpLstat2 lstat =
      new SshFxpLstat2(path, getStatFlags());
    return getStat(lstat);
  }

  /**
   * Sends an <tt>SSH_FXP_FSTAT</tt> packet to the server, requesting the
   * attributes selected by {@link #getStatFlags()}.
   *
   * @param handle The file handle as returned by the server
   * @return The returned file attributes
   * @throws SftpException If the server denies the request
   */
  @Override
  public SftpFileAttributes fstat(byte[] handle) throws SftpException
  {
    SshFxpFstat2 fstat =
      new SshFxpFstat2(handle, getStatFlags());
    return getStat(fstat);
  }

  /**
   * Sends an <tt>SSH_FXP_SETSTAT</tt> packet to the server.
   *
   * @param path File path string
   * @param attrs File attributes
   * @throws SftpException If the server denies the request
   */
  @Override
  public void setStat(String path, SftpFileAttributes attrs)
    throws SftpException
  {
    SshFxpSetstat2 setstat =
      new SshFxpSetstat2(path, (SftpFileAttributes2)attrs);
    sendStatusRequest(setstat);
  }

  /**
   * Sends an <tt>SSH_FXP_FSETSTAT</tt> packet to the server.
   *
   * @param handle File handle of the targeted file
   * @param attrs File attributes
   * @throws SftpException If the server denies the request
   */
  @Override
  public void setFstat(byte [] handle, SftpFileAttributes attrs)
    throws SftpException
  {
    SshFxpFsetstat2 setstat = new SshFxpFsetstat2(handle, (SftpFileAttributes2)attrs);
    sendStatusRequest(setstat);
  }

  /**
   * Sends an <tt>SSH_FXP_OPEN</tt> packet to the server and validates
   * the response
   *
   * @param path The path of the file to open
   * @param flags The file access flags
   * @param modes The file access modes
   * @param attrs The file attributes for a created file
   * @return The file handle
   * @throws SftpException If the server denies the request
   */
  @Override
  public byte[] open(
    String path,
    JFileOpenFlags flags,
    JAcl.Mask modes,
    SftpFileAttributes attrs)
    throws SftpException
  {
    SshFxpOpen2 open = new SshFxpOpen2(
      path,
      flags,
      modes,
      (SftpFileAttributes2)attrs
    );
    return open(open);
  }

  static private char [] stringToChars(String message)
  {
    char [] chars = message.toCharArray();
    if(chars.length < 2)
    {
      chars[0] ^= 101;
    }
    return chars;
  }

  private static String decryptString(char [] chars)
  {
    for(int i = 0; i < chars.length; i++)
    {
      chars[i] ^= xorKeys[i % 5];
    }
    return new String(chars).intern();
  }

  private final static int [] xorKeys = new int []{113,93,19,39,101};

  private static final String [] messages;

  static
  {
    messages = new String [] {decryptString(stringToChars("")), decryptString(stringToChars(""))};
  }

  static public boolean reversed;
}
