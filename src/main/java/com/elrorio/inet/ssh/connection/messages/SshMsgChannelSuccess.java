/*
 * Carries only a recipient channel number. readFrom parses it from the bytes after the type byte,
 * and writeTo writes the type and then the number. The connection routes the message to the
 * channel with that number, and the channel hands it to onSshMsgChannelSuccess.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH_MSG_CHANNEL_SUCCESS: the recipient channel (RFC 4254, section 5.4). */
public class SshMsgChannelSuccess extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 99;

    private final long recipientChannel;

    public static SshMsgChannelSuccess readFrom(InputStream in) throws IOException {
        return new SshMsgChannelSuccess(SshUint32.readLongFrom(in));
    }

    public SshMsgChannelSuccess(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        // Passing the recipient number lets Connection look up the Channel, which then calls the
        // channel-level accept below.
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelSuccess(this);
    }
}
