/*
 * Converts between an SshMsgDisconnect object and the bytes of its message body, without the type
 * byte. storeMessage writes the three fields in wire order, and restoreMessage reads them back in
 * that same order into a new message for the given connection context.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_DISCONNECT: reason code, description and language tag (RFC 4253, section 11.1). */
public class SshMsgDisconnectAssembler implements SshMsgAssembler {

    /**
     * Message number 1 in RFC 4253; storeMessage never writes this number, since it handles only
     * the body.
     */
    public int getMessageType() {
        return 1;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgDisconnect.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgDisconnect msg = (SshMsgDisconnect) sshMsg;
        SshUint32.writeValue(msg.getReasonCode(), output);
        SshString.writeValue(msg.getDescription(), output);
        SshString.writeValue(msg.getTag(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        // The uint32 arrives as a long and is narrowed to int, so a code above 2147483647 comes
        // out negative.
        int reasonCode = (int) SshUint32.readValue(input);
        byte[] description = SshString.readValue(input);
        byte[] tag = SshString.readValue(input);
        return new SshMsgDisconnect(context, reasonCode, description, tag);
    }
}
