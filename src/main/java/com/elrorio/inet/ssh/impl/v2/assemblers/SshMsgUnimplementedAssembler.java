/*
 * Maps SshMsgUnimplemented to and from a body holding one uint32, the packet sequence number of
 * the message the peer did not handle.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_UNIMPLEMENTED: sequence number of the rejected packet (RFC 4253, section 11.4). */
public class SshMsgUnimplementedAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // Message number 3 in RFC 4253.
        return 3;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUnimplemented.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgUnimplemented msg = (SshMsgUnimplemented) sshMsg;
        SshUint32.writeValue(msg.getMessageNo(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        // Held as a long so the full uint32 range fits; for example, sequence number 4294967295
        // stays positive instead of wrapping to -1 as it would in an int.
        long messageNo = SshUint32.readValue(input);
        return new SshMsgUnimplemented(context, messageNo);
    }
}
