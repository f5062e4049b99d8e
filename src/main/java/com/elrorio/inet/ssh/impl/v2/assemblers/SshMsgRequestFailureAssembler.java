/*
 * Handles SSH_MSG_REQUEST_FAILURE with an empty body: nothing is written, nothing is read, and
 * decoding just builds a new SshMsgRequestFailure for the context.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgRequestFailure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_REQUEST_FAILURE, which has none (RFC 4254, section 4). */
public class SshMsgRequestFailureAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // Message number 82 in RFC 4254. It answers a global request but carries no name, so the
        // request it refers to is found by order alone.
        return 82;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgRequestFailure.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        return new SshMsgRequestFailure(context);
    }
}
