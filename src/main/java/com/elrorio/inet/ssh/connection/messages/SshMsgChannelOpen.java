/*
 * Holds a channel open request: its type, the sender's channel number, initial window, maximum
 * packet size and type-specific data. readFrom and writeTo use the same field order, so a parsed
 * message writes back to the same bytes. On the connection it goes to onSshMsgChannelOpen, where
 * the client refuses it.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH_MSG_CHANNEL_OPEN: channel type, sender channel, window, packet size and type specific data (RFC 4254, section 5.1). */
public class SshMsgChannelOpen extends Message implements ConnectionDispatchable {

    public static final int TYPE = 90;

    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    /**
     * The channel type is a US-ASCII string, followed by three uint32 values. All remaining bytes
     * are kept raw as the type-specific data, with no length prefix.
     */
    public static SshMsgChannelOpen readFrom(InputStream in) throws IOException {
        String channelType = SshString.readValue(in, "US-ASCII");
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maxPacketSize = SshUint32.readLongFrom(in);
        return new SshMsgChannelOpen(channelType, senderChannel, initialWindowSize, maxPacketSize, IOTools.readFile(in));
    }

    public SshMsgChannelOpen(String channelType, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data) {
        super(TYPE);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The data is written unframed after the fixed fields, mirroring readFrom, so its own encoding
     * must already follow the channel type's layout.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(channelType, "US-ASCII", out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        out.write(data);
    }

    /**
     * Unlike per-channel messages, an open names no local channel yet, so it goes to the
     * connection's own handler.
     */
    public void accept(ConnectionMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelOpen(this);
    }
}
