/*
 * Maps SshMsgServiceRequest to and from a body of one SSH string, the requested service name, kept
 * as raw bytes.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_SERVICE_REQUEST: service name (RFC 4253, section 10). */
public class SshMsgServiceRequestAssembler implements SshMsgAssembler {

    public int getMessageType() {
        // Message number 5 in RFC 4253; the peer answers with SSH_MSG_SERVICE_ACCEPT (number 6) or
        // disconnects.
        return 5;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgServiceRequest.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgServiceRequest msg = (SshMsgServiceRequest) sshMsg;
        SshString.writeValue(msg.getServiceName(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        // Any bytes are taken as a name; no String decoding or lookup of the service happens here.
        byte[] serviceName = SshString.readValue(input);
        return new SshMsgServiceRequest(context, serviceName);
    }
}
