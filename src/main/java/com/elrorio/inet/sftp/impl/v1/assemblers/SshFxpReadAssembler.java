/*
 * Converts a read request to and from bytes. store writes the id, the handle, a 64-bit file offset
 * and a 32-bit length, and restore reads them back in that order. A handle of h bytes therefore
 * gives a body of 4 + 4 + h + 8 + 4 bytes, which is 28 for h = 8.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRead;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a read request: id, handle, 64-bit file offset, then the length.
 */
public class SshFxpReadAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 5 is the SFTP type code of SSH_FXP_READ.
    return 5;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpRead.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpRead each = ( SshFxpRead ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getHandle(), stream );
    // Offsets use 64 bits so that positions past 4 GiB can be addressed.
    SshUint64.writeValue( each.getOffset(), stream );
    SshUint32.writeValue( each.getLength(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    byte[] handle = SshString.readValue( stream );
    long offset = SshUint64.readValue( stream );
    int length = ( int ) SshUint32.readValue( stream );
    return new SshFxpRead( context, id, handle, offset, length );
  }
}
