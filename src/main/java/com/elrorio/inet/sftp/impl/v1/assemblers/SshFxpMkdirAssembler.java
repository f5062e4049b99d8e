/*
 * Converts a mkdir request to and from bytes. store writes the id, the new directory's path as an
 * SSH string and then the attribute block through AttrsAssembler. restore reads the three fields
 * in the same order and builds the message with the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpMkdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a mkdir request: id, path, then the attribute block.
 */
public class SshFxpMkdirAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 14 is the SFTP type code of SSH_FXP_MKDIR.
    return 14;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpMkdir.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpMkdir each = ( SshFxpMkdir ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getPath(), stream );
    AttrsAssembler.store( each.getAttrs(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    byte[] path = SshString.readValue( stream );
    // The attributes are read last because the path's length prefix must be consumed first to find
    // where they start.
    Attrs attrs = AttrsAssembler.restore( stream );
    return new SshFxpMkdir( context, id, path, attrs );
  }
}
