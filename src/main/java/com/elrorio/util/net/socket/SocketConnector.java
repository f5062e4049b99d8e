/*
 * Opens a new blocking socket on each connect call. It applies the optional buffer sizes and local
 * bind, connects to the descriptor's remote address and wraps the socket as a SocketRawConnection.
 * Any failure closes the socket and is rethrown as a ConnectorException.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.Connector;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens socket connections to the remote address of a {@link ConnectionDescriptor},
 * from its local address when it has one, within its timeout.
 */
public class SocketConnector implements Connector<SyncRawConnection> {

	private final ConnectionDescriptor descriptor;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;

	public SocketConnector(ConnectionDescriptor descriptor, Integer receiveBufferSize, Integer sendBufferSize) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
	}

	public SyncRawConnection connect() throws ConnectorException {
		Socket socket = new Socket();
		try {
			// Buffer sizes are set before connecting; a receive size above 64K only takes effect
			// if set before the connection is made.
			if (receiveBufferSize != null) {
				socket.setReceiveBufferSize(receiveBufferSize);
			}
			if (sendBufferSize != null) {
				socket.setSendBufferSize(sendBufferSize);
			}
			if (descriptor.getLocalAddress() != null) {
				socket.bind(new InetSocketAddress(descriptor.getLocalAddress().asInetAddress(), descriptor.getLocalAddress().getPort()));
			}
			// The timeout is narrowed to int milliseconds; with 0, Socket.connect waits without
			// limit.
			socket.connect(descriptor.getRemoteAddress().asSocketAddress(), (int) descriptor.getTimeout());
			return new SocketRawConnection(socket);
		} catch (Exception e) {
			// Releases a socket that may already be bound or partly set up when the failure came.
			IOTools.close(socket);
			throw new ConnectorException(e);
		}
	}
}
