/*
 * Converts an open request to and from bytes. store writes the id, the file name as an SSH string,
 * the open flags as an unsigned 32-bit integer and then the attribute block. restore reads those
 * four fields in the same order.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes an open request: id, file name, open flags, then the attribute block.
 */
public class SshFxpOpenAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 3 is the SFTP type code of SSH_FXP_OPEN.
    return 3;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpOpen.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpOpen each = ( SshFxpOpen ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getFilename(), stream );
    SshUint32.writeValue( each.getPflags(), stream );
    AttrsAssembler.store( each.getAttrs(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    byte[] filename = SshString.readValue( stream );
    // The cast to int keeps all 32 flag bits of the unsigned value read here, so no flag is lost.
    int pflags = ( int ) SshUint32.readValue( stream );
    Attrs attrs = AttrsAssembler.restore( stream );
    return new SshFxpOpen( context, id, filename, pflags, attrs );
  }
}
