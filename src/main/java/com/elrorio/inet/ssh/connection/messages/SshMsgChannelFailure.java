/*
 * Carries only a recipient channel number. readFrom parses it from the bytes after the type byte,
 * and writeTo writes the type and then the number. The message is dispatched twice: first by the
 * connection, using the number to find the channel, and then by that channel, to
 * onSshMsgChannelFailure.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH_MSG_CHANNEL_FAILURE: the recipient channel (RFC 4254, section 5.4). */
public class SshMsgChannelFailure extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 100;

    private final long recipientChannel;

    public static SshMsgChannelFailure readFrom(InputStream in) throws IOException {
        return new SshMsgChannelFailure(SshUint32.readLongFrom(in));
    }

    public SshMsgChannelFailure(long recipientChannel) {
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
        dispatcher.onSshMsgChannelFailure(this);
    }
}
