/*
 * Holds the confirmation of a channel open: the recipient number is the opener's own channel, and
 * the sender number is the peer's. It also carries the peer's initial window, maximum packet size
 * and any type-specific data. readFrom and writeTo use the same order of four uint32 values
 * followed by raw data. The connection queues it as the reply that requestChannel is waiting for.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH_MSG_CHANNEL_OPEN_CONFIRMATION: both channel numbers, window, packet size and data (RFC 4254, section 5.1). */
public class SshMsgChannelOpenConfirmation extends Message implements ConnectionDispatchable {

    public static final int TYPE = 91;

    /**
     * The channel number chosen by the side that sent the open request, echoed back.
     */
    private final long recipientChannel;
    /**
     * The number the confirming peer will expect as recipient on this channel's later messages.
     */
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maxPacketSize = SshUint32.readLongFrom(in);
        // Everything after the four numbers is kept raw as data, with no length prefix.
        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize, IOTools.readFile(in));
    }

    public SshMsgChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        // Data is written unframed, mirroring readFrom.
        out.write(data);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelOpenConfirmation(this);
    }
}
