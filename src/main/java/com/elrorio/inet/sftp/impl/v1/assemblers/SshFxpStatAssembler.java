/*
 * Turns a stat-by-path request into bytes and back. store writes the 32-bit request id and then
 * the path as a length-prefixed string. restore reads both fields back in the same order and
 * builds an SshFxpStat for the given connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // Integer key used to register this assembler in the connection context.
    return 17;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpStat.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpStat each = ( SshFxpStat ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getPath(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    // The path is read as raw bytes and passed unchanged to the message.
    byte[] path = SshString.readValue( stream );
    return new SshFxpStat( context, id, path );
  }
}
