package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpSetstat;

/** SSH_FXP_SETSTAT of SFTP version 4, carrying version 4 attributes. */
public class SshFxpSetstat2 extends SshFxpSetstat {

    /**
     * The parameter type limits the attributes to the version 4 layout.
     */
    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
