/*
 * Converts a close request to and from bytes: store writes the id and the handle, and restore
 * reads them in the same order into a message bound to the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpClose;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a close request: id, then the handle.
 */
public class SshFxpCloseAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 4 is the SFTP type code of SSH_FXP_CLOSE.
    return 4;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpClose.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpClose each = ( SshFxpClose ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    // An SSH string is a 4-byte length followed by the bytes, so a 3-byte handle after the 4-byte
    // id gives an 11-byte body.
    SshString.writeValue( each.getHandle(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    byte[] handle = SshString.readValue( stream );
    return new SshFxpClose( context, id, handle );
  }
}
