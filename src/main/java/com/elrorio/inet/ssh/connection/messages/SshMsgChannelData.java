/*
 * Defines the channel-data message, type 94, which carries a recipient channel number and a byte
 * payload. writeTo emits the base Message part, then the channel as a uint32, then the payload as
 * an SSH string, and readFrom reads the channel and payload back in that order. A connection-level
 * dispatcher routes the message by channel number, and a channel-level dispatcher receives the
 * data callback.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelData extends Message implements ConnectionDispatchable,
						  ChannelDispatchable {

    public static final int TYPE = 94;
    /**
     * Labels used only by toString.
     */
    private static final String[] strings = new String[] {
	dc(ec("")),
	dc(ec(""))
    };
    /**
     * Held as a long because a uint32 can exceed Integer.MAX_VALUE.
     */
    private final long recipientChannel;
    /**
     * The array is stored and returned by reference, so any change a caller makes to it shows in
     * later writeTo output.
     */
    private final byte[] data;

    public static SshMsgChannelData readFrom(InputStream is) throws IOException {
	Assert.notNull(is);
	long recipientChannel = SshUint32.readLongFrom(is);
	// Reads after the channel number, matching the order used by writeTo.
	byte[] data = SshString.readValue(is);
	return new SshMsgChannelData(recipientChannel, data);
    }

    public SshMsgChannelData(long recipientChannel, byte[] data) {
	super(TYPE);
	this.recipientChannel = recipientChannel;
	this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
	super.writeTo(out);
	SshUint32.writeLongTo(recipientChannel, out);
	SshString.writeValue(data, out);
    }

    public long getRecipientChannel() {
	return recipientChannel;
    }

    public byte[] getData() {
	return data;
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
	Assert.notNull(dispatcher);
	// Passes the channel number so that the connection can route the message to the owning
	// channel.
	dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
	Assert.notNull(dispatcher);
	dispatcher.onSshMsgChannelData(this);
    }

    @Override
    public String toString() {
	// Shows the channel number but not the payload bytes.
	StringBuffer sb = new StringBuffer();
	sb.append(strings[0]);
	sb.append(strings[1] + recipientChannel);
	return sb.toString();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] ec(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0x3e;
        }
        return ca;
    }

    // Decodes a string constant with a repeating XOR key.
    private static String dc(char[] ca) {
        for (int ii = 0, sz = ca.length; ii < sz; ii++){
            ca[ii] ^= switch (ii % 5) {
                case 0  -> 122;
                case 1  -> 51;
                case 2  -> 94;
                case 3  -> 88;
                default -> 62;
            };
        }
        return new String(ca).intern();
    }

}
