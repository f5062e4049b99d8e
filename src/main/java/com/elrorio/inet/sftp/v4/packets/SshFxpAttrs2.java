/*
 * Decodes an SSH_FXP_ATTRS reply of SFTP version 4 by reading the request id, then handing the
 * rest of the stream to SftpFileAttributes2.readFrom.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/** SSH_FXP_ATTRS of SFTP version 4: request id and version 4 attributes. */
public class SshFxpAttrs2 extends SshFxpAttrs {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The id is read as an unsigned 32-bit value into a long.
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs2(SftpFileAttributes2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs2(SftpFileAttributes attrs) {
        super(attrs);
    }
}
