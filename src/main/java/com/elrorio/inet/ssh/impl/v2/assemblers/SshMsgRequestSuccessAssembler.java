/*
 * Keeps the body of SSH_MSG_REQUEST_SUCCESS as one uninterpreted byte array, because its layout
 * depends on which global request it answers.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgRequestSuccess;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_REQUEST_SUCCESS: request specific data (RFC 4254, section 4). */
public class SshMsgRequestSuccessAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 81;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgRequestSuccess.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgRequestSuccess msg = (SshMsgRequestSuccess) sshMsg;
        // Written raw with no length prefix, mirroring restoreMessage, which takes everything left
        // in input as the data.
        output.write(msg.getData());
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        // A reply with no request specific data yields whatever IOTools.readFile returns for an
        // empty remainder.
        byte[] data = IOTools.readFile(input);
        return new SshMsgRequestSuccess(context, data);
    }
}
