/*
 * Converts an fsetstat request to and from bytes. store writes the id, the handle as an SSH string
 * and then the attribute block through AttrsAssembler. restore reads the three fields in the same
 * order, so the attribute block is parsed only after the handle's length prefix has been consumed.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFsetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes an fsetstat request: id, handle, then the attribute block.
 */
public class SshFxpFsetstatAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 10 is the SFTP type code of SSH_FXP_FSETSTAT.
    return 10;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpFsetstat.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpFsetstat each = ( SshFxpFsetstat ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getHandle(), stream );
    // The handle has to come before the attribute block here, because restore reads them in that
    // order.
    AttrsAssembler.store( each.getAttrs(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    byte[] handle = SshString.readValue( stream );
    Attrs attrs = AttrsAssembler.restore( stream );
    return new SshFxpFsetstat( context, id, handle, attrs );
  }
}
