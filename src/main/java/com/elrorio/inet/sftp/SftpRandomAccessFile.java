/*
 * Random-access reads and writes on a remote file through an SftpClient handle, using a local file
 * pointer that each read and write sends as the offset and then advances by the bytes moved. A
 * null handle marks the file as closed: close() clears it, and the read and write paths check it
 * first. The pointer and I/O methods are synchronized on the instance, so the pointer and the
 * request that uses it stay consistent. Any SftpException from the client is rethrown as an
 * IOException that carries only the message.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

import java.io.IOException;

public class SftpRandomAccessFile
  implements JRandomAccessFile
{
  protected final SftpClient client;
  /**
   * Open handle returned by the server; it becomes null once close() succeeds.
   */
  protected byte[] handle = null;
  protected long filePointer = 0;
  /**
   * Set only by the public constructor; it stays null when the object is built from a raw handle,
   * so getFile() then returns null.
   */
  protected JFile file = null;

  private static final String[] stringTable = {
    decodeString( decodeChars( "" ) ),
    decodeString( decodeChars( "" ) ),
  };

  private static byte[] openHandle( SftpFile file, JFileOpenFlags flags, JAcl.Mask mask )
    throws SftpException
  {
    Assert.notNull( file );
    Assert.notNull( flags );
    Assert.notNull( mask );

    return ( (SftpClient) file.getFileSystem() ).open( file.getPath(), flags, mask, new SftpFileAttributes() );
  }

  public SftpRandomAccessFile( SftpFile file, JFileOpenFlags flags, JAcl.Mask mask )
    throws SftpException
  {
    // The handle is opened before this object exists, so a failed open throws and leaves nothing
    // to close.
    this( openHandle( file, flags, mask ), (SftpClient) file.getFileSystem() );
    this.file = file;
  }

  protected SftpRandomAccessFile( byte[] handle, SftpClient client )
  {
    Assert.notNull( handle );
    Assert.notNull( client );

    this.handle = handle;
    this.client = client;
  }

  public synchronized void close()
    throws IOException
  {
    // Repeated close calls do nothing.
    if ( handle == null )
    {
      return;
    }

    try
    {
      client.close( handle );
      // The handle is cleared only after the client close succeeds, so a failed close keeps the
      // handle for another try.
      handle = null;
    }
    catch ( SftpException e )
    {
      throw new IOException( e.getMessage() );
    }
  }

  public synchronized long getFilePointer()
  {
    return filePointer;
  }

  public synchronized void setFilePointer( long filePointer )
  {
    // Negative offsets are rejected; any non-negative value is accepted, including one past the
    // end of the file.
    Assert.greaterOrEqual( filePointer, 0L, stringTable[ 0 ] + filePointer );

    this.filePointer = filePointer;
  }

  public synchronized int read()
    throws IOException
  {
    byte[] buffer = new byte[ 1 ];

    int result = read( buffer );

    // Masking to 0..255 makes a byte 0xFF return 255, so it cannot be mistaken for the -1
    // end-of-file result.
    return ( ( result > -1 ) ? ( buffer[ 0 ] & 0x0ff ) : result );
  }

  public synchronized int read( byte[] buffer )
    throws IOException
  {
    return read( buffer, 0, buffer.length );
  }

  public synchronized int read( byte[] buffer, int offset, int length )
    throws IOException
  {
    ensureNotClosed();

    try
    {
      // Asks for up to length bytes at the current pointer; the reply may hold fewer.
      byte[] data = client.read( handle, filePointer, length );

      // eof
      if ( data == null )
      {
        return -1;
      }

      // Copies at most length bytes. For example, a 100-byte request answered with 40 bytes copies
      // 40 and advances the pointer by 40. An empty reply gives 0, not -1.
      int count = length > data.length ? data.length : length;
      System.arraycopy( data, 0, buffer, offset, count );

      filePointer += count;

      return count;
    }
    catch ( SftpException e )
    {
      throw new IOException( e.getMessage() );
    }
  }

  public synchronized void write( int value )
    throws IOException
  {
    byte[] buffer = new byte[ 1 ];
    buffer[ 0 ] = (byte) ( value & 0x0ff );

    write( buffer );
  }

  public synchronized void write( byte[] buffer )
    throws IOException
  {
    write( buffer, 0, buffer.length );
  }

  public synchronized void write( byte[] buffer, int offset, int length )
    throws IOException
  {
    ensureNotClosed();

    // Copies the slice so the client gets exactly length bytes, starting at offset.
    byte[] data = new byte[ length ];
    System.arraycopy( buffer, offset, data, 0, data.length );

    try
    {
      client.write( handle, filePointer, data );
      // The pointer moves only after the write returns without error, so a failed write leaves it
      // where it was.
      filePointer += length;
    }
    catch ( SftpException e )
    {
      throw new IOException( e.getMessage() );
    }
  }

  public JFile getFile()
  {
    return file;
  }

  protected void ensureNotClosed()
    throws IOException
  {
    if ( handle == null )
    {
      throw new IOException( stringTable[ 1 ] );
    }
  }

  private static char[] decodeChars( String data ) {
    char[] buf = data.toCharArray();
    if (buf.length < 2) buf[0] ^= '/';
    return buf;
  }

  /**
   * XORs each char in place with one of five keys chosen by index mod 5, then interns the result.
   */
  private static String decodeString( char[] data ) {
    char[] buf = data;
    for ( int i = 0, len = buf.length; i < len; i++ ) {
      switch ( i % 5 ) {
        case 0:
          buf[i] ^= (char) 99;
          break;
        case 1:
          buf[i] ^= (char) 123;
          break;
        case 2:
          buf[i] ^= (char) 78;
          break;
        case 3:
          buf[i] ^= (char) 65;
          break;
        default:
          buf[i] ^= (char) 47;
          break;
      }
    }
    return new String(buf).intern();
  }
}
