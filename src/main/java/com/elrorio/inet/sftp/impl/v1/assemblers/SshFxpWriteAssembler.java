/*
 * Turns a write request into bytes and back. The layout is a 32-bit request id, a length-prefixed
 * file handle, a 64-bit offset, then the data as a length-prefixed string. restore reads the four
 * fields in the same order and builds an SshFxpWrite for the given connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpWrite;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWriteAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    return 6;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpWrite.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpWrite each = ( SshFxpWrite ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getHandle(), stream );
    // The offset is a 64-bit value, so writes past 4 GiB can be addressed; the id and lengths stay
    // 32-bit.
    SshUint64.writeValue( each.getOffset(), stream );
    SshString.writeValue( each.getData(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    byte[] handle = SshString.readValue( stream );
    // This must sit between the handle and data reads, matching store, or the data length prefix
    // is taken from offset bytes.
    long offset = SshUint64.readValue( stream );
    byte[] data = SshString.readValue( stream );
    return new SshFxpWrite( context, id, handle, offset, data );
  }
}
