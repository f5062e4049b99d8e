/*
 * Turns a set-attributes-by-path request into bytes and back. The layout is a 32-bit request id, a
 * length-prefixed path, then an attribute block that AttrsAssembler encodes and decodes. restore
 * reads the fields in exactly the order store writes them and builds an SshFxpSetstat tied to the
 * context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpSetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstatAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    return 9;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpSetstat.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpSetstat each = ( SshFxpSetstat ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getPath(), stream );
    // The attribute block goes last, so its size is set by AttrsAssembler and not by any length
    // field here.
    AttrsAssembler.store( each.getAttrs(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    byte[] path = SshString.readValue( stream );
    // Reads the attributes only after id and path have been consumed, so the stream is positioned
    // at the attribute block.
    Attrs attrs = AttrsAssembler.restore( stream );
    return new SshFxpSetstat( context, id, path, attrs );
  }
}
