/*
 * Turns a remove-directory request into bytes and back. store writes the request id as an unsigned
 * 32-bit value, then the path as a length-prefixed string. restore reads both fields back in that
 * order and builds an SshFxpRmdir tied to the given connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRmdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdirAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // Registered as an Integer key in the connection context, next to the SshFxpRmdir class key.
    return 15;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpRmdir.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpRmdir each = ( SshFxpRmdir ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getPath(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    // The read order mirrors store; the path comes after the fixed 4-byte id.
    long id = SshUint32.readValue( stream );
    byte[] path = SshString.readValue( stream );
    return new SshFxpRmdir( context, id, path );
  }
}
