/*
 * Converts Attrs to and from the SFTP attribute block. store derives a flags word from which
 * fields are set, then writes only those fields in a fixed order. restore reads the flags, then
 * the same fields in the same order, leaving absent ones null. Both sides must keep that order,
 * since fields carry no tags.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Encodes and decodes the attribute block of the SFTP protocol (versions 1 to 3): a flags word,
 * then size, uid and gid, permissions, access and modification times and extensions, each present
 * only when its flag is set.
 */
public class AttrsAssembler
{
  public static final int SSH_FILEXFER_ATTR_SIZE = 0x00000001;
  public static final int SSH_FILEXFER_ATTR_UIDGID = 0x00000002;
  public static final int SSH_FILEXFER_ATTR_PERMISSIONS = 0x00000004;
  public static final int SSH_FILEXFER_ATTR_ACMODTIME = 0x00000008;
  /**
   * 0x80000000 is the sign bit, so this int constant is negative; the bitwise tests below still
   * work with it.
   */
  public static final int SSH_FILEXFER_ATTR_EXTENDED = 0x80000000;

  public static void store( Attrs attrs, OutputStream stream ) throws IOException
  {
    Set extensions = attrs.getExtensions();
    int flags = 0;
    if ( attrs.getSize() != null )
      flags |= SSH_FILEXFER_ATTR_SIZE;
    // Uid and gid travel as a pair: if either is null, neither is written.
    if ( attrs.getUid() != null && attrs.getGid() != null )
      flags |= SSH_FILEXFER_ATTR_UIDGID;
    if ( attrs.getPermissions() != null )
      flags |= SSH_FILEXFER_ATTR_PERMISSIONS;
    // Access and modification times likewise travel only together.
    if ( attrs.getAtime() != null && attrs.getMtime() != null )
      flags |= SSH_FILEXFER_ATTR_ACMODTIME;
    // getExtensions must not return null here, since isEmpty is called on it; an empty set leaves
    // the flag clear.
    if ( !extensions.isEmpty() )
      flags |= SSH_FILEXFER_ATTR_EXTENDED;
    SshUint32.writeValue( flags, stream );
    if ( ( flags & SSH_FILEXFER_ATTR_SIZE ) != 0 )
      SshUint64.writeValue( attrs.getSize().longValue(), stream );
    if ( ( flags & SSH_FILEXFER_ATTR_UIDGID ) != 0 )
    {
      SshUint32.writeValue( attrs.getUid().intValue(), stream );
      SshUint32.writeValue( attrs.getGid().intValue(), stream );
    }
    if ( ( flags & SSH_FILEXFER_ATTR_PERMISSIONS ) != 0 )
      SshUint32.writeValue( attrs.getPermissions().intValue(), stream );
    if ( ( flags & SSH_FILEXFER_ATTR_ACMODTIME ) != 0 )
    {
      // Times go out as 32-bit fields, matching the uint32 reads in restore.
      SshUint32.writeValue( attrs.getAtime().longValue(), stream );
      SshUint32.writeValue( attrs.getMtime().longValue(), stream );
    }
    if ( ( flags & SSH_FILEXFER_ATTR_EXTENDED ) != 0 )
    {
      // The pair count comes first, then each key and its value as SSH strings.
      SshUint32.writeValue( extensions.size(), stream );
      for ( Iterator iterator = extensions.iterator(); iterator.hasNext(); )
      {
        byte[] key = ( byte[] ) iterator.next();
        SshString.writeValue( key, stream );
        SshString.writeValue( attrs.getExtension( key ), stream );
      }
    }
  }

  public static Attrs restore( InputStream stream ) throws IOException
  {
    // The cast keeps the bit pattern, so the extended bit stays testable.
    int flags = ( int ) SshUint32.readValue( stream );
    Long size = null;
    Integer uid = null;
    Integer gid = null;
    Integer permissions = null;
    Long atime = null;
    Long mtime = null;
    // Stays null when the extended flag is clear, so Attrs may receive null extensions.
    Map extensions = null;
    if ( ( flags & SSH_FILEXFER_ATTR_SIZE ) != 0 )
      size = Long.valueOf( SshUint64.readValue( stream ) );
    if ( ( flags & SSH_FILEXFER_ATTR_UIDGID ) != 0 )
    {
      uid = Integer.valueOf( ( int ) SshUint32.readValue( stream ) );
      gid = Integer.valueOf( ( int ) SshUint32.readValue( stream ) );
    }
    if ( ( flags & SSH_FILEXFER_ATTR_PERMISSIONS ) != 0 )
      permissions = Integer.valueOf( ( int ) SshUint32.readValue( stream ) );
    if ( ( flags & SSH_FILEXFER_ATTR_ACMODTIME ) != 0 )
    {
      atime = Long.valueOf( SshUint32.readValue( stream ) );
      mtime = Long.valueOf( SshUint32.readValue( stream ) );
    }
    if ( ( flags & SSH_FILEXFER_ATTR_EXTENDED ) != 0 )
    {
      extensions = new HashMap();
      // Counts down from the uint32 count; a count of 0 yields an empty map.
      for ( long count = SshUint32.readValue( stream ); count > 0; count-- )
      {
        byte[] key = SshString.readValue( stream );
        extensions.put( key, SshString.readValue( stream ) );
      }
    }
    return new Attrs( size, uid, gid, permissions, atime, mtime, extensions );
  }
}
