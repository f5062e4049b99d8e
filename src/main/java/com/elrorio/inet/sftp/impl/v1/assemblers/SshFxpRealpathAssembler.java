/*
 * Converts a realpath request to and from bytes: store writes the id and the path to resolve, and
 * restore reads them back in the same order into a message bound to the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRealpath;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a realpath request: id, then the path.
 */
public class SshFxpRealpathAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 16 is the SFTP type code of SSH_FXP_REALPATH.
    return 16;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpRealpath.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpRealpath each = ( SshFxpRealpath ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getPath(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    // The path may be relative; it is passed on as raw bytes, and nothing here resolves it.
    byte[] path = SshString.readValue( stream );
    return new SshFxpRealpath( context, id, path );
  }
}
