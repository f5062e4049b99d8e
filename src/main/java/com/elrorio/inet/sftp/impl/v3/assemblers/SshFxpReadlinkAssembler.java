/*
 * Serializes and parses the body of an SFTP READLINK request, which is a 32-bit request id
 * followed by the path as an SSH string. store writes the fields and restore reads them back in
 * the same order. getMessageType and getMessageClasses tie this layout to type 19 and to the
 * SshFxpReadlink class.
 */
package com.elrorio.inet.sftp.impl.v3.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpReadlink;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadlinkAssembler implements SshFxpAssembler {

    public int getMessageType() {
        // 19 is the SSH_FXP_READLINK packet type.
        return 19;
    }

    public Class[] getMessageClasses() {
        return new Class[]{SshFxpReadlink.class};
    }

    public void store(SshFxp fxp, OutputStream outputStream) throws IOException {
        // Any SshFxp other than an SshFxpReadlink fails here with a ClassCastException before
        // anything is written.
        SshFxpReadlink readlink = (SshFxpReadlink) fxp;
        SshUint32.writeValue(readlink.getId(), outputStream);
        SshString.writeValue(readlink.getPath(), outputStream);
    }

    public SshFxp restore(ConnectionContext2 context, InputStream inputStream) throws IOException {
        long id = SshUint32.readValue(inputStream);
        // The path is kept as raw bytes, and no character decoding happens here.
        byte[] path = SshString.readValue(inputStream);
        return new SshFxpReadlink(context, id, path);
    }

}
