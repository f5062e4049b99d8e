/*
 * Handles SSH_MSG_NEWKEYS, whose body is empty: storeMessage writes no bytes, and restoreMessage
 * reads none and only wraps the connection context in a new SshMsgNewkeys.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgNewkeys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_NEWKEYS, which has none (RFC 4253, section 7.3). */
public class SshMsgNewkeysAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // Message number 21 in RFC 4253; the message itself is the signal, since nothing follows
        // the type.
        return 21;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgNewkeys.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        return new SshMsgNewkeys(context);
    }
}
