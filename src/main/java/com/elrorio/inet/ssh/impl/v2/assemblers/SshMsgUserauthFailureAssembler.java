/*
 * Maps SshMsgUserauthFailure to and from a body of one SSH string followed by one boolean, in that
 * order in both directions.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_USERAUTH_FAILURE: methods that can continue and the partial success flag (RFC 4252, section 5.1). */
public class SshMsgUserauthFailureAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 51;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthFailure.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgUserauthFailure msg = (SshMsgUserauthFailure) sshMsg;
        // The method name-list stays one raw byte string, such as the bytes of
        // "publickey,password"; it is not split on commas here.
        SshString.writeValue(msg.getAuthentications(), output);
        SshBoolean.writeValue(msg.isPartialSuccess(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        byte[] authentications = SshString.readValue(input);
        // true means the last request succeeded but more methods are still needed; false means it
        // failed.
        boolean partialSuccess = SshBoolean.readBooleanFrom(input);
        return new SshMsgUserauthFailure(context, authentications, partialSuccess);
    }
}
