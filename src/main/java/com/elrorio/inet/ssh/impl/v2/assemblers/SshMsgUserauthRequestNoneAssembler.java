/*
 * Handles the method tail of a user authentication request that carries no credentials: nothing is
 * written and nothing is read from the stream.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestNone;

import java.io.InputStream;
import java.io.OutputStream;

/** The authentication method without credentials (RFC 4252, section 5.2), which has no method specific data. */
public class SshMsgUserauthRequestNoneAssembler implements SshMsgUserauthRequestSubAssembler {

    public String getType() {
        return SshMsgUserauthRequestNone.METHOD_STRING;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthRequestNone.class };
    }

    /**
     * Writes nothing, because SshMsgUserauthRequestAssembler has already written the user, service
     * and method names.
     */
    public void storeMessage(SshMsg msg, OutputStream stream) {
    }

    public SshMsg restoreMessage(ConnectionContext2 context, byte[] username, byte[] service, InputStream stream) {
        // The stream is left untouched; only the names the caller already read go into the
        // message.
        return new SshMsgUserauthRequestNone(context, username, service);
    }
}
