/*
 * Converts a data reply to and from bytes: store writes the id and then the data bytes, and
 * restore reads both back in the same order into a message bound to the connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpData;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a data reply: id, then the data bytes as an SSH string.
 */
public class SshFxpDataAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 103 is the SFTP type code of SSH_FXP_DATA.
    return 103;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpData.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpData each = ( SshFxpData ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getData(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    // The 4-byte length prefix tells how many data bytes follow, so a 1000-byte chunk takes 1004
    // bytes after the id.
    byte[] data = SshString.readValue( stream );
    return new SshFxpData( context, id, data );
  }
}
