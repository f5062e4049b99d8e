/*
 * Defines the extended-data message, type 95: a recipient channel, a data type code and a byte
 * payload. The wire order is the same in writeTo and readFrom: channel uint32, type code uint32,
 * then the payload as an SSH string, after the base Message part. The two accept overloads route
 * the message by channel number at connection level and deliver the extended-data callback at
 * channel level.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelExtendedData extends Message implements ConnectionDispatchable,
						      ChannelDispatchable {

    public static final int TYPE = 95;

    /**
     * The SSH data type code for standard error output.
     */
    public static final int SSH_EXTENDED_DATA_STDERR = 1;

    /**
     * Labels used only by toString, which puts strings[2] before the channel and strings[1] before
     * the type code.
     */
    private static final String[] strings = new String[] {
	dc(ec("")),
	dc(ec("")),
	dc(ec(""))
    };
    private final long recipientChannel;
    /**
     * Held as a long because a uint32 code can exceed Integer.MAX_VALUE.
     */
    private final long dataTypeCode;
    /**
     * Stored and returned by reference, without a copy.
     */
    private final byte[] data;

    public static SshMsgChannelExtendedData readFrom(InputStream is) throws IOException {
	Assert.notNull(is);
	long recipientChannel = SshUint32.readLongFrom(is);
	// Must be read between the channel number and the payload, as writeTo writes it there.
	long dataTypeCode = SshUint32.readLongFrom(is);
	byte[] data = SshString.readValue(is);
	return new SshMsgChannelExtendedData(recipientChannel, dataTypeCode,
		data);
    }

    public SshMsgChannelExtendedData(long recipientChannel, long dataTypeCode, byte[] data) {
	super(TYPE);
	this.recipientChannel = recipientChannel;
	this.dataTypeCode = dataTypeCode;
	this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
	super.writeTo(out);
	SshUint32.writeLongTo(recipientChannel, out);
	SshUint32.writeLongTo(dataTypeCode, out);
	SshString.writeValue(data, out);
    }

    public long getRecipientChannel() {
	return recipientChannel;
    }

    public long getDataTypeCode() {
	return dataTypeCode;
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
	dispatcher.onSshMsgChannelExtendedData(this);
    }

    @Override
    public String toString() {
	// Shows the channel number and type code but not the payload.
	StringBuffer sb = new StringBuffer();
	sb.append(strings[0]);
	sb.append(strings[2] + recipientChannel);
	sb.append(strings[1] + dataTypeCode);
	return sb.toString();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] ec(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0x37;
        }
        return ca;
    }

    // Decodes a string constant with a repeating XOR key.
    private static String dc(char[] ca) {
        for (int ii = 0, sz = ca.length; ii < sz; ii++){
            ca[ii] ^= switch (ii % 5) {
                case 0  -> 110;
                case 1  -> 76;
                case 2  -> 7;
                case 3  -> 120;
                default -> 55;
            };
        }
        return new String(ca).intern();
    }

}
