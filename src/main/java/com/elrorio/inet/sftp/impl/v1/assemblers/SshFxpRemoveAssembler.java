/*
 * Turns a remove request into bytes and back. store writes the request id as an unsigned 32-bit
 * value, then the filename as a length-prefixed string. restore reads the same two fields in the
 * same order and builds an SshFxpRemove tied to the given connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRemove;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemoveAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // Type code for this message; AbstractSshFxpHandler.setAssembler registers the assembler in
    // the context under this number.
    return 13;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpRemove.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpRemove each = ( SshFxpRemove ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    SshString.writeValue( each.getFilename(), stream );
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    // The fields must be read in the order store writes them, id before filename; any other order
    // misreads the stream.
    long id = SshUint32.readValue( stream );
    byte[] filename = SshString.readValue( stream );
    return new SshFxpRemove( context, id, filename );
  }
}
