/*
 * Maps SshMsgIgnore to and from a body made of one SSH string holding its data, so even a message
 * meant to be skipped is read as a full length-prefixed payload.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_IGNORE: arbitrary data (RFC 4253, section 11.2). */
public class SshMsgIgnoreAssembler implements SshMsgAssembler {

    /**
     * Message number 2 in RFC 4253.
     */
    public int getMessageType() {
        return 2;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgIgnore.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgIgnore msg = (SshMsgIgnore) sshMsg;
        SshString.writeValue(msg.getData(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        // The whole payload is kept; nothing here checks or drops its content.
        byte[] data = SshString.readValue(input);
        return new SshMsgIgnore(context, data);
    }
}
