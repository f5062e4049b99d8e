/*
 * Maps SshMsgKexdhReply to and from its three body fields. storeMessage and restoreMessage must
 * keep the same order: host key string, then mpint f, then signature string. Otherwise fields are
 * read from the wrong offsets.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhReply;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_KEXDH_REPLY: host key, the server's public value f and the signature of the exchange hash (RFC 4253, section 8). */
public class SshMsgKexdhReplyAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 31;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgKexdhReply.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgKexdhReply msg = (SshMsgKexdhReply) sshMsg;
        // The host key and signature stay opaque byte blobs; this class never parses or verifies
        // them.
        SshString.writeValue(msg.getServerHostKey(), output);
        SshMpint.writeValue(msg.getF(), output);
        SshString.writeValue(msg.getSignature(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] serverHostKey = SshString.readValue(input);
        // f sits between two strings, so using the wrong type helper here would shift where the
        // signature is read.
        byte[] f = SshMpint.readValue(input);
        byte[] signature = SshString.readValue(input);
        return new SshMsgKexdhReply(context, serverHostKey, f, signature);
    }
}
