/*
 * Represents a channel that carries a TCP stream between two endpoints: the connection target and
 * the originator, each a host and port. createDirect opens the channel from this side by encoding
 * both endpoints as open data and waiting for the peer's confirmation. createForwarded builds the
 * channel from an open message that has already been received and reads the same endpoints back
 * out of its data. getOpenChannelData and the parsing in createForwarded must keep the same field
 * order: target host and port, then originator host and port.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TcpChannel extends Channel {

    /**
     * strings[2] is the channel type for direct opens, strings[0] is the type recorded for
     * forwarded channels, and strings[1] is the charset used for host names both ways.
     */
    private static final String[] strings = new String[] {
	dc(ec("")),
	dc(ec("")),
	dc(ec(""))
    };
    /**
     * Target endpoint, fixed for the channel's lifetime and read through getConnectionHost and
     * getConnectionPort.
     */
    private final ConnectionParameters connectionParameters;
    /**
     * Originator endpoint, fixed for the channel's lifetime and read through getOriginatorHost and
     * getOriginatorPort.
     */
    private final ConnectionParameters originatorParameters;

    public static TcpChannel createDirect(long initialWindowSize, long maxPacketSize,
	    ConnectionParameters connectionParameters,
	    ConnectionParameters originatorParameters, Connection connection)
	    throws IOException, ConnectionException {
	// Checks every argument before a channel id is taken or a message is sent.
	Assert.notNull(connectionParameters);
	Assert.notNull(originatorParameters);
	Assert.notNull(connection);
	Parameters parameters = openChannel(strings[2], initialWindowSize,
		maxPacketSize, connectionParameters, originatorParameters,
		connection);
	return new TcpChannel(parameters, connectionParameters,
		originatorParameters, connection);
    }

    /**
     * Sends nothing itself. It only reserves a local id and takes the remote channel number and
     * window from the received open message.
     */
    public static TcpChannel createForwarded(long initialWindowSize, long maxPacketSize,
	    SshMsgChannelOpen open, Connection connection) throws IOException {
	Assert.notNull(open);
	Assert.notNull(connection);
	long localNumber = connection.getNextChannelId();
	Parameters parameters = new Parameters(strings[0], localNumber,
		initialWindowSize, maxPacketSize, open.getSenderChannel(),
		open.getInitialWindowSize(), open.getSenderChannel());
	// Reads host string and uint32 port twice, target first, mirroring the write order in
	// getOpenChannelData.
	ByteArrayInputStream is = new ByteArrayInputStream(open.getData());
	ConnectionParameters connectionParameters = new ConnectionParameters(new String(
		SshString.readValue(is), strings[1]), SshUint32.readIntFrom(is));
	ConnectionParameters originatorParameters = new ConnectionParameters(new String(
		SshString.readValue(is), strings[1]), SshUint32.readIntFrom(is));
	return new TcpChannel(parameters, connectionParameters,
		originatorParameters, connection);
    }

    /**
     * Reserves a local id, sends the open with the encoded endpoints and returns Parameters that
     * merge the local window and packet size with the confirmation's sender channel, window and
     * packet size.
     */
    protected static Parameters openChannel(String type, long initialWindowSize,
	    long maxPacketSize, ConnectionParameters connectionParameters,
	    ConnectionParameters originatorParameters, Connection connection)
	    throws IOException, ConnectionException {
	long localNumber = connection.getNextChannelId();
	byte[] data = getOpenChannelData(connectionParameters,
		originatorParameters);
	SshMsgChannelOpenConfirmation confirmation = connection
		.requestChannel(new SshMsgChannelOpen(type, localNumber,
			initialWindowSize, maxPacketSize, data));
	return new Parameters(type, localNumber, initialWindowSize, maxPacketSize,
		confirmation.getSenderChannel(), confirmation
			.getInitialWindowSize(), confirmation
			.getMaxPacketSize());
    }

    /**
     * Writes the target host bytes through SshString and then its port through SshUint32, and
     * repeats both steps for the originator. A null host throws before the stream is returned.
     */
    protected static byte[] getOpenChannelData(
	    ConnectionParameters connectionParameters,
	    ConnectionParameters originatorParameters) throws IOException {
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	SshString.writeValue(connectionParameters.getHost().getBytes(strings[1]),
		os);
	SshUint32.writeIntTo(connectionParameters.getPort(), os);
	SshString.writeValue(originatorParameters.getHost().getBytes(strings[1]), os);
	SshUint32.writeIntTo(originatorParameters.getPort(), os);
	return os.toByteArray();
    }

    /**
     * Stores the endpoint objects as given, without copying them.
     */
    protected TcpChannel(Parameters parameters,
	    ConnectionParameters connectionParameters,
	    ConnectionParameters originatorParameters, Connection connection) {
	super(parameters, connection);
	this.connectionParameters = connectionParameters;
	this.originatorParameters = originatorParameters;
    }

    public String getConnectionHost() {
	return connectionParameters.getHost();
    }

    public int getConnectionPort() {
	return connectionParameters.getPort();
    }

    public String getOriginatorHost() {
	return originatorParameters.getHost();
    }

    public int getOriginatorPort() {
	return originatorParameters.getPort();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] ec(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0x12;
        }
        return ca;
    }

    // Decodes a string constant with a repeating XOR key.
    private static String dc(char[] ca) {
        for (int ii = 0, sz = ca.length; ii < sz; ii++){
            ca[ii] ^= switch (ii % 5) {
                case 0  -> 12;
                case 1  -> 102;
                case 2  -> 54;
                case 3  -> 33;
                default -> 18;
            };
        }
        return new String(ca).intern();
    }

}
