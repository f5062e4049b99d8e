package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/** Answers the request packets of SFTP version 2, which adds SSH_FXP_RENAME. */
public interface PacketDispatcher2 extends PacketDispatcher {

    /**
     * Rename exists from version 2 on, so version 1 dispatchers do not have this method.
     */
    SftpPacket onSshFxpRename(SshFxpRename packet) throws IOException;
}
