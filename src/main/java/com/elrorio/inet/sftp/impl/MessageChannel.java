/*
 * Frames SFTP messages on a session connection as a 4-byte length followed by a type byte and a
 * body. Encoding and decoding go through per-session assemblers stored as session attributes.
 * writeMessage finds the assembler by the message's class and readMessage finds it by the received
 * type number, so assemblers must already be registered under both keys. Sending and receiving
 * each reuse one buffer guarded by its own lock: a send and a receive may run at once, but not two
 * of the same kind.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel
{
  private static final int HEADER_LENGTH = 4;
  private static final int BUFFER_SIZE = 256;
  /**
   * Largest incoming length accepted: 10 MiB.
   */
  private static final int MAX_MESSAGE_SIZE = 10 * 1024 * 1024;

  private final Buffer inBuffer = new Buffer( BUFFER_SIZE );
  private final Buffer outBuffer = new Buffer( BUFFER_SIZE );
  private final BufferInputStream inStream = new BufferInputStream( inBuffer );
  private final BufferOutputStream outStream = new BufferOutputStream( outBuffer );

  private static final String[] stringTable = {
    decodeString( decodeChars( "" ) ),
    decodeString( decodeChars( "" ) ),
  };

  public void writeMessage( SshFxp message )
    throws IOException
  {
    synchronized ( outBuffer )
    {
      SshFxpAssembler assembler = (SshFxpAssembler) message.getSession().getAttribute( message.getClass() );
      if ( assembler == null )
      {
        throw new IOException( stringTable[ 1 ] );
      }

      outBuffer.reset();
      // Reserves room for the length header, which is known only after the body has been written.
      outBuffer.setLength( HEADER_LENGTH );
      outStream.setIndex( HEADER_LENGTH );

      SshByte.writeValue( assembler.getMessageType(), outStream );
      assembler.store( message, outStream );

      outStream.reset();
      // Fills the reserved header. For example, a type byte plus a 20-byte body gives buffer
      // length 25 and a header value of 21.
      SshUint32.writeValue( outBuffer.getLength() - HEADER_LENGTH, outStream );

      OutputStream out = message.getSession().getConnection().getOutputStream();
      out.write( outBuffer.getBuffer(), 0, outBuffer.getLength() );
      out.flush();
    }
  }

  public SshFxp readMessage( ConnectionContext2 ctx )
        throws IOException
  {
    synchronized ( inBuffer )
    {
      // read packet from network
      InputStream in = ctx.getConnection().getInputStream();
      int length = (int) SshUint32.readValue( in );
      // The unsigned 32-bit length is cast to int, so values of 2^31 and above turn negative; they
      // are rejected along with anything over 10 MiB.
      if ( length < 0 || length > MAX_MESSAGE_SIZE )
      {
        throw new IOException( stringTable[ 0 ] + length );
      }
      inBuffer.reset();
      IOTools.read( inBuffer, length, in );
      // translate network packet to the SFTP message
      inStream.reset();

      int messageType = SshByte.readValue( inStream );

      // ask message assembler
      SshFxp message;
      // The key is the type number as an Integer; it must match the key type under which
      // assemblers were registered.
      SshFxpAssembler assembler = (SshFxpAssembler) ctx.getAttribute( new Integer( messageType ) );
      if ( assembler != null )
      {
        message = assembler.restore( ctx, inStream );
      }
      else
      {
        // Messages with no assembler keep their raw body; offset 5 skips the type byte and the
        // 4-byte id just read.
        int recipientId = (int) SshUint32.readValue( inStream );
        message = new SshFxpUnknown( ctx, recipientId, messageType, inBuffer.getBuffer(),
          5, inBuffer.getLength() - 5 );
      }

      return message;
    }
  }

  private static char[] decodeChars( String data ) {
    char[] buf = data.toCharArray();
    if (buf.length < 2) buf[0] ^= 'y';
    return buf;
  }

  private static String decodeString( char[] data ) {
    char[] buf = data;
    for ( int i = 0, len = buf.length; i < len; i++ ) {
      switch ( i % 5 ) {
        case 0:
          buf[i] ^= (char) 24;
          break;
        case 1:
          buf[i] ^= (char) 107;
          break;
        case 2:
          buf[i] ^= (char) 9;
          break;
        case 3:
          buf[i] ^= (char) 83;
          break;
        default:
          buf[i] ^= (char) 121;
          break;
      }
    }
    return new String(buf).intern();
  }
}
