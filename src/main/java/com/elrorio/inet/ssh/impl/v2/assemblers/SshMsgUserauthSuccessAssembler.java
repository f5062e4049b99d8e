/*
 * Handles SSH_MSG_USERAUTH_SUCCESS, whose body is empty: storeMessage writes nothing, and
 * restoreMessage reads nothing and only builds an SshMsgUserauthSuccess for the context.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthSuccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_USERAUTH_SUCCESS, which has none (RFC 4252, section 5.1). */
public class SshMsgUserauthSuccessAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // Message number 52 in RFC 4252, after which the requested service starts.
        return 52;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthSuccess.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        return new SshMsgUserauthSuccess(context);
    }
}
