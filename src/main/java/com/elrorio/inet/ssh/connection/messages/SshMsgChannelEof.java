/*
 * Defines the end-of-file message for a channel, type 96, whose body is only the recipient channel
 * number. writeTo emits the base Message part and then the number as a uint32, and readFrom reads
 * back just that uint32. The two accept overloads give routing by channel number at connection
 * level and the EOF callback at channel level.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelEof extends Message implements ConnectionDispatchable,
						 ChannelDispatchable {

    public static final int TYPE = 96;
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

    public static SshMsgChannelEof readFrom(InputStream is) throws IOException {
	Assert.notNull(is);
	long recipientChannel = SshUint32.readLongFrom(is);
	return new SshMsgChannelEof(recipientChannel);
    }

    public SshMsgChannelEof(long recipientChannel) {
	super(TYPE);
	this.recipientChannel = recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
	super.writeTo(out);
	SshUint32.writeLongTo(recipientChannel, out);
    }

    public long getRecipientChannel() {
	return recipientChannel;
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
	Assert.notNull(dispatcher);
	// Passes the channel number so that the connection can route the message to the owning
	// channel.
	dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
	Assert.notNull(dispatcher);
	dispatcher.onSshMsgChannelEof(this);
    }

    @Override
    public String toString() {
	StringBuffer sb = new StringBuffer();
	// The output is strings[1] followed by strings[0] and the channel number.
	sb.append(strings[1]);
	sb.append(strings[0] + recipientChannel);
	return sb.toString();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] ec(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0x54;
        }
        return ca;
    }

    // Decodes a string constant with a repeating XOR key.
    private static String dc(char[] ca) {
        for (int ii = 0, sz = ca.length; ii < sz; ii++){
            ca[ii] ^= switch (ii % 5) {
                case 0  -> 126;
                case 1  -> 33;
                case 2  -> 28;
                case 3  -> 70;
                default -> 84;
            };
        }
        return new String(ca).intern();
    }

}
