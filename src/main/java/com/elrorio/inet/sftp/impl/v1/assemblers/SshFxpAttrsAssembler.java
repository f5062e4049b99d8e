/*
 * Converts an attrs reply between its message object and the byte stream. store casts the message,
 * writes the id as an unsigned 32-bit integer and hands the attribute block to AttrsAssembler.
 * restore reads the same fields back in that order and builds the message with the given
 * connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes an attrs reply: id, then the attribute block.
 */
public class SshFxpAttrsAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 105 is the SFTP type code of SSH_FXP_ATTRS.
    return 105;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpAttrs.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpAttrs each = ( SshFxpAttrs ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    AttrsAssembler.store( each.getAttrs(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    Attrs attrs = AttrsAssembler.restore( stream );
    return new SshFxpAttrs( context, id, attrs );
  }
}
