/*
 * Converts a name reply, which lists several entries, to and from bytes. store writes the id, the
 * entry count and then, for each entry, the file name, the long name and the attribute block.
 * restore reads the count first, sizes an array from it and fills it entry by entry in the same
 * field order.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Name;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a name reply: id, count, then for each name the file name, the long name and
 * the attribute block.
 */
public class SshFxpNameAssembler
  implements SshFxpAssembler
{
  public int getMessageType()
  {
    // 104 is the SFTP type code of SSH_FXP_NAME.
    return 104;
  }

  public Class[] getMessageClasses()
  {
    return new Class[] { SshFxpName.class };
  }

  public void store( SshFxp fxp, OutputStream stream ) throws IOException
  {
    SshFxpName each = ( SshFxpName ) fxp;
    SshUint32.writeValue( each.getId(), stream );
    Name[] names = each.getNames();
    // The count comes before the entries so that restore can size its array before reading them.
    // With zero names, only the id and a zero count are written.
    SshUint32.writeValue( names.length, stream );
    for ( int i = 0; i < names.length; i++ )
    {
      SshString.writeValue( names[i].getFilename(), stream );
      SshString.writeValue( names[i].getLongname(), stream );
      AttrsAssembler.store( names[i].getAttrs(), stream );
    }
  }

  public SshFxp restore( ConnectionContext2 context, InputStream stream ) throws IOException
  {
    long id = SshUint32.readValue( stream );
    Name[] names = new Name[( int ) SshUint32.readValue( stream )];
    for ( int i = 0; i < names.length; i++ )
    {
      byte[] filename = SshString.readValue( stream );
      byte[] longname = SshString.readValue( stream );
      names[i] = new Name( filename, longname, AttrsAssembler.restore( stream ) );
    }
    return new SshFxpName( context, id, names );
  }
}
