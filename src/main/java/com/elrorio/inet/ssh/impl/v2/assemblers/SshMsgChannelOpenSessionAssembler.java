/*
 * Handles the "session" channel type for SshMsgChannelOpenAssembler, which has already processed
 * the common fields. No type-specific bytes follow, so storeMessage writes nothing and
 * restoreMessage reads nothing.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenSession;

import java.io.InputStream;
import java.io.OutputStream;

/** The session channel type (RFC 4254, section 6.1), which has no type specific data. */
public class SshMsgChannelOpenSessionAssembler implements SshMsgChannelOpenSubAssembler {

    public String getType() {
        return SshMsgChannelOpenSession.TYPE_STRING;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelOpenSession.class };
    }

    public void storeMessage(SshMsg msg, OutputStream stream) {
    }

    /**
     * The stream is left untouched, so any bytes after the common fields stay unconsumed.
     */
    public SshMsg restoreMessage(ConnectionContext2 context, long senderChannel, long initialWindowSize, long maxPacketSize, InputStream stream) {
        return new SshMsgChannelOpenSession(context, senderChannel, initialWindowSize, maxPacketSize);
    }
}
