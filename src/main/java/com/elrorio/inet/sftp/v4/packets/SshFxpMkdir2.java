package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpMkdir;

/** SSH_FXP_MKDIR of SFTP version 4, carrying version 4 attributes. */
public class SshFxpMkdir2 extends SshFxpMkdir {

    /**
     * The parameter type limits the attributes to the version 4 layout.
     */
    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
