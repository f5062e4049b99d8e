/*
 * Holds one SSH_MSG_CHANNEL_WINDOW_ADJUST and moves it between streams and dispatchers. readFrom
 * decodes the two uint32 fields in wire order, and writeTo emits the Message part and then the
 * same fields in the same order. The two accept overloads let a connection-level dispatcher route
 * the message by channel and a channel-level dispatcher handle it.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH_MSG_CHANNEL_WINDOW_ADJUST: recipient channel and bytes to add (RFC 4254, section 5.2). */
public class SshMsgChannelWindowAdjust extends Message implements ConnectionDispatchable, ChannelDispatchable {

    /**
     * 93 is the SSH_MSG_CHANNEL_WINDOW_ADJUST message number passed to Message.
     */
    public static final int TYPE = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    public static SshMsgChannelWindowAdjust readFrom(InputStream in) throws IOException {
        // The recipient channel is read first because it precedes the byte count on the wire.
        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelWindowAdjust(recipientChannel, SshUint32.readLongFrom(in));
    }

    public SshMsgChannelWindowAdjust(long recipientChannel, long bytesToAdd) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(bytesToAdd, out);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        // The recipient channel goes along with the message so the connection dispatcher can route
        // by channel number; no getter exposes it.
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelWindowAdjust(this);
    }
}
