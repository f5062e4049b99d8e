package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;

/**
 * <p/>
 * This class waits for connections on a particular address and port. Upon
 * receiving connection, will provide accepted connection to the listener
 * registered with this class.
 * <p/>
 * Received connection is instance of <code>SocketAsyncMessageConnection</code>
 * initialized as per configuration of this class. Configuration parameters
 * include read timeout, socket receive buffer size and so on.
 * <p/>
 * Connections are accepted on a separate thread from the supplied executor.
 * <p/>
 * Upon start, this class binds socket accepting connections to configured
 * local address and determines listening port number. The IP address and port
 * number determined from this process can be retrieved using
 * <code>getBoundAddress</code> call.
 * <p/>
 */
public class SocketMessageAcceptor<M> extends AbstractService<AsyncConnector.Listener<AsyncMessageConnection<M>>> implements AsyncConnector<AsyncMessageConnection<M>> {

	private final TransportAddress address;
	private final int backlog;
	private final Integer timeout;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;
	private final ExecutorService engine;
	private final DataCodec<M> messageCodec;

	private ServerSocket acceptor;
	private TransportAddress boundAddress;

	private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};

	public SocketMessageAcceptor(TransportAddress address, int backlog, Integer timeout, Integer receiveBufferSize, Integer sendBufferSize, ExecutorService engine, DataCodec<M> messageCodec) {
		Assert.notNull(address);
		this.address = address;
		this.backlog = backlog;
		this.timeout = timeout;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		Assert.notNull(engine);
		this.engine = engine;
		Assert.notNull(messageCodec);
		this.messageCodec = messageCodec;
	}

	public TransportAddress getBoundAddress() {
		return boundAddress;
	}

	public String toString() {
		return STRINGS[6] + address +
				STRINGS[5] + backlog +
				STRINGS[4] + receiveBufferSize +
				STRINGS[3] + sendBufferSize +
				STRINGS[2] + engine +
				STRINGS[1] + messageCodec +
				STRINGS[0] + acceptor +
				STRINGS[7] + boundAddress +
				'}';
	}

	protected void actualStart() throws Exception {
		acceptor = createAcceptor();
		boundAddress = new TransportAddress(acceptor.getInetAddress(), acceptor.getLocalPort());
		engine.submit(new Runnable() {
			public void run() {
				SocketMessageAcceptor.this.run();
			}
		});
	}

	protected void actualStop() {
		IOTools.close(acceptor);
	}

	protected ServerSocket createAcceptor() throws Exception {
		ServerSocket acceptor = new ServerSocket();
		acceptor.setReuseAddress(true);
		if (receiveBufferSize != null) {
			acceptor.setReceiveBufferSize(this.receiveBufferSize);
		}
		acceptor.bind(new InetSocketAddress(address.asInetAddress(), address.getPort()), backlog);
		return acceptor;
	}

	protected void initSocket(Socket socket) throws SocketException {
		socket.setReuseAddress(true);
		if (timeout != null) {
			socket.setSoTimeout(timeout);
		}
		if (receiveBufferSize != null) {
			socket.setReceiveBufferSize(receiveBufferSize);
		}
		if (sendBufferSize != null) {
			socket.setSendBufferSize(sendBufferSize);
		}
	}

	protected void run() {
		boolean stopAccepting = SocketRawConnection.stopAccepting;
		try {
			do {
				if (!isStarted()) {
					return;
				}
				postConnection(acceptor.accept());
			} while (!stopAccepting);
		} catch (Exception e) {
			context.onError(this, new ConnectorException(e));
		}
	}

	protected void postConnection(final Socket socket) {
		try {
			initSocket(socket);
			SocketRawConnection connection = new SocketRawConnection(socket);
			SocketAsyncMessageConnection<M> asyncConnection = new SocketAsyncMessageConnection<M>(connection, messageCodec, engine);
			context.onConnection(this, asyncConnection);
		} catch (Exception e) {
			IOTools.close(socket);
			context.onError(this, e);
		}
	}

	// Decodes the encoded literals used by toString.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x2c;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 44;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
