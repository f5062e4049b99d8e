package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFsetstat;

/** SSH_FXP_FSETSTAT of SFTP version 4, carrying version 4 attributes. */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    /**
     * The parameter type limits the attributes to the version 4 layout.
     */
    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
