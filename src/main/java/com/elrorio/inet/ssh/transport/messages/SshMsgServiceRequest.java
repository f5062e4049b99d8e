/*
 * Carries the name of a service the client asks for. readFrom parses the name from the message
 * body, and writeTo emits Message's part and then the name as an SSH string in US-ASCII.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH_MSG_SERVICE_REQUEST: the service name (RFC 4253, section 10). */
public class SshMsgServiceRequest extends Message {

    public static final int TYPE = 5;

    private final String serviceName;

    public static SshMsgServiceRequest readFrom(InputStream in) throws IOException {
        return new SshMsgServiceRequest(SshString.readValue(in, "US-ASCII"));
    }

    public SshMsgServiceRequest(String serviceName) {
        super(TYPE);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // String.getBytes writes characters outside US-ASCII as '?', so only ASCII names arrive
        // intact.
        SshString.writeValue(serviceName, "US-ASCII", out);
    }
}
