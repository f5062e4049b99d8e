/*
 * Encodes and decodes the body of an SFTP SYMLINK request: the request id, then the link path,
 * then the target path, with each path as an SSH string. The type number and the SshFxpSymlink
 * class returned here bind this layout to one message kind.
 */
package com.elrorio.inet.sftp.impl.v3.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpSymlink;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlinkAssembler implements SshFxpAssembler {

    public int getMessageType() {
        // 20 is the SSH_FXP_SYMLINK packet type.
        return 20;
    }

    public Class[] getMessageClasses() {
        return new Class[]{SshFxpSymlink.class};
    }

    public void store(SshFxp fxp, OutputStream outputStream) throws IOException {
        SshFxpSymlink symlink = (SshFxpSymlink) fxp;
        SshUint32.writeValue(symlink.getId(), outputStream);
        // The link path goes before the target path. restore reads them back in the same
        // positions, so swapping the lines in only one method would silently exchange the two
        // paths.
        SshString.writeValue(symlink.getLinkpath(), outputStream);
        SshString.writeValue(symlink.getTargetpath(), outputStream);
    }

    public SshFxp restore(ConnectionContext2 context, InputStream inputStream) throws IOException {
        long id = SshUint32.readValue(inputStream);
        byte[] linkpath = SshString.readValue(inputStream);
        byte[] targetpath = SshString.readValue(inputStream);
        return new SshFxpSymlink(context, id, linkpath, targetpath);
    }

}
