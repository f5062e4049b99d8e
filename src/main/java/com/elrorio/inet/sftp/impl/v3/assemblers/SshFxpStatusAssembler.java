/*
 * Writes and reads the body of an SFTP version 3 status reply: the request id, a numeric status
 * code, the message text and the language tag, in that fixed order. Each v3 handler in this
 * package lists this assembler in the set it installs, next to the assemblers for the messages it
 * handles.
 */
package com.elrorio.inet.sftp.impl.v3.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatusAssembler implements SshFxpAssembler {

    public int getMessageType() {
        // 101 is the SSH_FXP_STATUS packet type.
        return 101;
    }

    public Class[] getMessageClasses() {
        return new Class[]{SshFxpStatus.class};
    }

    public void store(SshFxp fxp, OutputStream outputStream) throws IOException {
        SshFxpStatus status = (SshFxpStatus) fxp;
        // This field order must match restore exactly, because reordering either side shifts every
        // field that follows.
        SshUint32.writeValue(status.getId(), outputStream);
        SshUint32.writeValue(status.getCode(), outputStream);
        SshString.writeValue(status.getMessage(), outputStream);
        SshString.writeValue(status.getTag(), outputStream);
    }

    public SshFxp restore(ConnectionContext2 context, InputStream inputStream) throws IOException {
        long id = SshUint32.readValue(inputStream);
        // The unsigned 32-bit code arrives as a long. The int cast keeps codes up to 2147483647
        // unchanged and turns larger ones negative, so 4294967295 becomes -1.
        int code = (int) SshUint32.readValue(inputStream);
        byte[] message = SshString.readValue(inputStream);
        byte[] tag = SshString.readValue(inputStream);
        return new SshFxpStatus(context, id, code, message, tag);
    }

}
