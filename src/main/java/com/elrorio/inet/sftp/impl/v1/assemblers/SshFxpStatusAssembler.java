/*
 * Turns a status reply into bytes and back. The reply is two unsigned 32-bit values: the id of the
 * request it answers, then a status code. restore reads both back and builds an SshFxpStatus for
 * the given connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatusAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    return 101;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpStatus.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpStatus each = ( SshFxpStatus ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    // The handlers shown send the codes 0, 2, 3, 4 and 8 here.
    SshUint32.writeValue( each.getCode(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    // The cast keeps the low 32 bits as an int. The codes sent by the handlers shown fit without a
    // change of value.
    int code = ( int ) SshUint32.readValue( stream );
    return new SshFxpStatus( context, id, code );
  }
}
