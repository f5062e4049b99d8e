/*
 * Binds a server socket when started, then loops in a task on the engine, accepting sockets for as
 * long as the service is started. Each socket gets the configured timeout and send buffer size and
 * is wrapped as a SocketRawConnection for the listener held in context. Stopping closes the server
 * socket, which ends the blocked accept.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;

/**
 * Accepts socket connections on an address, in a task of its engine, and hands each one
 * to its listener as a {@link SocketRawConnection}.
 */
public class SocketAcceptor extends AbstractService<AsyncConnector.Listener<SyncRawConnection>> implements AsyncConnector<SyncRawConnection> {

	private final TransportAddress address;
	private final int backlog;
	/**
	 * Null leaves the socket option at its platform default; the same holds for both buffer sizes.
	 */
	private final Integer timeout;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;
	private final ExecutorService engine;
	private ServerSocket acceptor;
	private TransportAddress boundAddress;

	public SocketAcceptor(TransportAddress address, int backlog, Integer timeout, Integer receiveBufferSize, Integer sendBufferSize, ExecutorService engine) {
		Assert.notNull(address);
		this.address = address;
		this.backlog = backlog;
		this.timeout = timeout;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		Assert.notNull(engine);
		this.engine = engine;
	}

	public TransportAddress getBoundAddress() {
		return boundAddress;
	}

	protected void actualStart() throws Exception {
		acceptor = new ServerSocket();
		// Set before bind, the only point where it takes effect, so a restart can take a port that
		// still has connections closing.
		acceptor.setReuseAddress(true);
		if (receiveBufferSize != null) {
			// Set on the server socket before binding so accepted sockets inherit it, which sizes
			// above 64K need.
			acceptor.setReceiveBufferSize(receiveBufferSize);
		}
		acceptor.bind(new InetSocketAddress(address.asInetAddress(), address.getPort()), backlog);
		// Read back from the socket, so a requested port of 0 yields the port the system actually
		// chose.
		boundAddress = new TransportAddress(acceptor.getInetAddress(), acceptor.getLocalPort());
		// Accepting runs on the engine so start returns once bound; the loop holds one engine
		// thread until stopped.
		engine.submit(new Runnable() {
			public void run() {
				SocketAcceptor.this.run();
			}
		});
	}

	protected void actualStop() {
		IOTools.close(acceptor);
	}

	protected void run() {
		try {
			while (isStarted()) {
				postConnection(acceptor.accept());
			}
		} catch (Exception e) {
			// Closing the server socket in actualStop makes accept throw; once stopped, that is
			// the normal end and is not reported.
			if (isStarted()) {
				context.onError(this, new ConnectorException(e));
			}
		}
	}

	protected void postConnection(Socket socket) {
		try {
			initSocket(socket);
			context.onConnection(this, new SocketRawConnection(socket));
		} catch (Exception e) {
			// A socket that fails setup is closed so it isn't left open, and the accept loop keeps
			// going.
			IOTools.close(socket);
			context.onError(this, e);
		}
	}

	protected void initSocket(Socket socket) throws SocketException {
		if (timeout != null) {
			socket.setSoTimeout(timeout);
		}
		if (sendBufferSize != null) {
			socket.setSendBufferSize(sendBufferSize);
		}
	}
}
