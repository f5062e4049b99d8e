/*
 * Converts an lstat request to and from bytes: store writes the id and the path, and restore reads
 * them back in the same order into a message bound to the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes an lstat request: id, then the path.
 */
public class SshFxpLstatAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 7 is the SFTP type code of SSH_FXP_LSTAT.
    return 7;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpLstat.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpLstat each = ( SshFxpLstat ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getPath(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    // The path stays raw bytes; no charset is applied in this assembler.
    byte[] path = SshString.readValue( stream );
    return new SshFxpLstat( context, id, path );
  }
}
