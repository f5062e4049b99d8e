/*
 * Holds a channel request: recipient channel, request type, a want-reply flag and raw
 * type-specific data. readFrom and writeTo use the same field order, with the type as a US-ASCII
 * string. The connection routes the request by its recipient number, and the channel hands it to
 * onSshMsgChannelRequest.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH_MSG_CHANNEL_REQUEST: recipient channel, request type, want-reply and type specific data (RFC 4254, section 5.4). */
public class SshMsgChannelRequest extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 98;

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;

    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        String requestType = SshString.readValue(in, "US-ASCII");
        boolean wantReply = SshBoolean.readBooleanFrom(in);
        // All bytes after the flag are kept raw, since their layout depends on the request type.
        return new SshMsgChannelRequest(recipientChannel, requestType, wantReply, IOTools.readFile(in));
    }

    /**
     * For request types that have no type-specific fields, the data is empty, so nothing follows
     * the flag on the wire.
     */
    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply) {
        this(recipientChannel, requestType, wantReply, new byte[0]);
    }

    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    /**
     * When true, the peer is expected to answer with SSH_MSG_CHANNEL_SUCCESS or
     * SSH_MSG_CHANNEL_FAILURE for this channel.
     */
    public boolean wantReply() {
        return wantReply;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(requestType, "US-ASCII", out);
        SshBoolean.writeBooleanTo(wantReply, out);
        // Data is written unframed after the flag, mirroring readFrom.
        out.write(data);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelRequest(this);
    }
}
