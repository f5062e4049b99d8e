/*
 * Upgrades an existing socket connection to TLS in place. protect layers an SSLSocket from the
 * given SSLContext over the connection's current socket, applies the cipher suite, protocol,
 * client-auth and mode settings, and installs it with setSocket, so the same connection object now
 * carries encrypted traffic. unprotect always throws UnsupportedOperationException.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.net.SslConnectionProtector;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketSslConnectionProtector<C extends SocketConnection> implements SslConnectionProtector<C> {

	public C protect(C connection, SSLContext context, String[] cipherSuites, String[] protocols, boolean wantClientAuth, boolean clientMode) throws OperationException {
		try {
			SSLSocket socket = createSSLSocket(connection, context);
			setupSocket(socket, cipherSuites, protocols, wantClientAuth, clientMode);
			connection.setSocket(socket);
			return connection;
		} catch (Exception e) {
			throw new OperationException(e);
		}
	}

	private SSLSocket createSSLSocket(C connection, SSLContext context) throws IOException {
		SSLSocketFactory factory = context.getSocketFactory();
		TransportAddress address = connection.getRemoteAddress();
		// Passing true makes closing the SSL socket also close the underlying socket. The remote
		// host and port identify the peer for the TLS session.
		return (SSLSocket)factory.createSocket(
				connection.getSocket(),
				address.getHost(),
				address.getPort(),
				true
		);
	}

	private void setupSocket(SSLSocket socket, String[] cipherSuites, String[] protocols, boolean wantClientAuth, boolean clientMode) {
		if (cipherSuites != null && cipherSuites.length > 0) {
			socket.setEnabledCipherSuites(cipherSuites);
		}
		if (protocols != null && protocols.length > 0) {
			socket.setEnabledProtocols(protocols);
		}
		socket.setNeedClientAuth(wantClientAuth);
		socket.setUseClientMode(clientMode);
	}

	public C unprotect(C connection) throws OperationException {
		throw new UnsupportedOperationException();
	}
}
