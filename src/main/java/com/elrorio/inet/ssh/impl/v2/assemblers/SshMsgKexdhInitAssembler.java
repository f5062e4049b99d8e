/*
 * Maps SshMsgKexdhInit to and from a body holding only the mpint e, passed through in its byte
 * encoding rather than as a number, so no arithmetic happens here.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhInit;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_KEXDH_INIT: the client's public value e (RFC 4253, section 8). */
public class SshMsgKexdhInitAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 30;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgKexdhInit.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgKexdhInit msg = (SshMsgKexdhInit) sshMsg;
        // getE supplies and SshMpint.readValue returns the value as a byte array, so sign and
        // leading-zero handling stay with SshMpint.
        SshMpint.writeValue(msg.getE(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] e = SshMpint.readValue(input);
        return new SshMsgKexdhInit(context, e);
    }
}
