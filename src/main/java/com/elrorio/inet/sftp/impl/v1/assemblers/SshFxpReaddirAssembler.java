/*
 * Converts a readdir request to and from bytes: store writes the id and the directory handle, and
 * restore reads them back in the same order into a message bound to the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpReaddir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a readdir request: id, then the handle.
 */
public class SshFxpReaddirAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 12 is the SFTP type code of SSH_FXP_READDIR.
    return 12;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpReaddir.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpReaddir each = ( SshFxpReaddir ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getHandle(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    // The handle is read as opaque bytes; nothing here checks that it names a directory.
    byte[] handle = SshString.readValue( stream );
    return new SshFxpReaddir( context, id, handle );
  }
}
