/*
 * Keeps the body of message number 60 as raw bytes, because its layout depends on the
 * authentication method in progress, which this class does not know.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestResponse;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of the method specific reply number 60 (such as SSH_MSG_USERAUTH_PK_OK), kept as raw data (RFC 4252, section 7). */
public class SshMsgUserauthRequestResponseAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // RFC 4252 gives number 60 to more than one method, such as SSH_MSG_USERAUTH_PK_OK and
        // SSH_MSG_USERAUTH_PASSWD_CHANGEREQ.
        return 60;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthRequestResponse.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgUserauthRequestResponse msg = (SshMsgUserauthRequestResponse) sshMsg;
        // No length prefix, because restoreMessage takes all remaining input as data, so writing
        // it raw gives back the same body.
        output.write(msg.getData());
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] data = IOTools.readFile(input);
        return new SshMsgUserauthRequestResponse(context, data);
    }
}
