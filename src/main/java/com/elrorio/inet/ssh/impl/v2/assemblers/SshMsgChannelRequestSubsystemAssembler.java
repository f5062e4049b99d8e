/*
 * Handles the "subsystem" request inside SshMsgChannelRequestAssembler, which has already
 * processed the channel, type and want-reply flag. Its only part is the subsystem name as one SSH
 * string, written by storeMessage and read by restoreMessage.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The subsystem channel request (RFC 4254, section 6.5): the subsystem name. */
public class SshMsgChannelRequestSubsystemAssembler implements SshMsgChannelRequestSubAssembler {

    public String getType() {
        return SshMsgChannelRequestSubsystem.TYPE_STRING;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelRequestSubsystem.class };
    }

    public void storeMessage(SshMsg msg, OutputStream stream) throws IOException {
        // Any other message type fails this cast with a ClassCastException.
        SshString.writeValue(((SshMsgChannelRequestSubsystem) msg).getSubsystem(), stream);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, long recipientChannel, boolean wantReply, InputStream stream) throws IOException {
        // The name stays raw bytes and is not decoded here.
        return new SshMsgChannelRequestSubsystem(context, recipientChannel, wantReply, SshString.readValue(stream));
    }
}
