package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.PassiveConnector;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * <p/>
 * This class waits for incoming connection when requested by caller and provides
 * that connection back to the caller in raw form. The caller is expected to have
 * successfully created instance of this class before asking this class to provide
 * a connection.
 * <p/>
 * On creation, this class binds the socket used for accepting connections to the
 * specified address and determines the address it is bound to.
 * <p/>
 */
public class SocketPassiveConnector implements PassiveConnector<SyncRawConnection> {

	private final TransportAddress address;
	private final int backlog;
	private final Integer timeout;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;

	private ServerSocket acceptor;
	private TransportAddress boundAddress;

	private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars(""))};

	public SocketPassiveConnector(TransportAddress address, int backlog, Integer timeout, Integer receiveBufferSize, Integer sendBufferSize) throws Exception {
		Assert.notNull(address);
		this.address = address;
		this.backlog = backlog;
		this.timeout = timeout;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		initAcceptor();
	}

	public TransportAddress getBoundAddress() {
		return boundAddress;
	}

	public void dispose() {
		IOTools.close(acceptor);
	}

	public SyncRawConnection connect() throws ConnectorException {
		Socket socket = null;
		try {
			socket = acceptor.accept();
			initSocket(socket);
			return new SocketRawConnection(socket);
		} catch (Exception e) {
			IOTools.close(socket);
			throw new ConnectorException(e);
		}
	}

	public String toString() {
		return STRINGS[4] + address +
				STRINGS[0] + backlog +
				STRINGS[3] + timeout +
				STRINGS[2] + receiveBufferSize +
				STRINGS[6] + sendBufferSize +
				STRINGS[5] + acceptor +
				STRINGS[1] + boundAddress +
				'}';
	}

	protected void initAcceptor() throws Exception {
		acceptor = new ServerSocket();
		acceptor.setReuseAddress(true);
		if (receiveBufferSize != null) {
			acceptor.setReceiveBufferSize(this.receiveBufferSize);
		}
		acceptor.bind(new InetSocketAddress(address.asInetAddress(), address.getPort()), backlog);
		boundAddress = new TransportAddress(acceptor.getInetAddress(), acceptor.getLocalPort());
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

	// Decodes the encoded literals used by toString.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x49;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 69;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 73;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
