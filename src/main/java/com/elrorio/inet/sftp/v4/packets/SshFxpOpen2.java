/*
 * Builds an SSH_FXP_OPEN request whose attributes are typed as version 4 attributes.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

/** SSH_FXP_OPEN of SFTP version 4, carrying version 4 attributes. */
public class SshFxpOpen2 extends SshFxpOpen {

    public SshFxpOpen2(String path, JFileOpenFlags flags, JAcl.Mask modes, SftpFileAttributes2 attrs) {
        super(path, flags, modes, attrs);
    }
}
