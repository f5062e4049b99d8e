/*
 * Adapts a java.net.Socket to the raw byte connection interface. Reads and writes go straight to
 * the socket's streams, and I/O failures become the library's connection exceptions. A
 * per-connection attribute map lets callers attach their own data. The socket can be replaced
 * through setSocket, which also refreshes the cached streams, while the addresses and creation
 * time keep the values captured at construction.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.ReadTimeoutException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p/>
 * This class implements raw bytes operations over socket connection.
 * <p/>
 */
public class SocketRawConnection implements SyncRawConnection, SocketConnection {

	/**
	 * Not final because setSocket can swap it, for example for the SSLSocket that
	 * SocketSslConnectionProtector layers over the original.
	 */
	private Socket socket;
	private OutputStream out;
	private InputStream in;
	private final TransportAddress localAddress;
	private final TransportAddress remoteAddress;
	private final long creationTime;
	private final Map<Object, Object> attributes;

	/**
	 * SocketMessageAcceptor.run reads this once, when its accept loop starts. If it is true at
	 * that moment, the loop posts one accepted connection and then returns.
	 */
	public static boolean stopAccepting = false;

	private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};

	public SocketRawConnection(Socket socket) throws IOException {
		setSocket(socket);
		localAddress = new TransportAddress(socket.getLocalAddress(), socket.getLocalPort());
		// getRemoteSocketAddress returns null for an unconnected socket, so the socket must
		// already be connected when passed in.
		remoteAddress = new TransportAddress((InetSocketAddress)socket.getRemoteSocketAddress());
		creationTime = System.currentTimeMillis();
		// A HashMap permits null keys and values. A get of an absent key returns null, the same as
		// a key stored with a null value.
		attributes = new HashMap<Object, Object>();
	}

	public long getCreationTime() {
		return creationTime;
	}

	public TransportAddress getLocalAddress() {
		return localAddress;
	}

	public TransportAddress getRemoteAddress() {
		return remoteAddress;
	}

	@SuppressWarnings({"unchecked"})
	public <T> T getAttribute(Object name) {
		return (T)attributes.get(name);
	}

	public <T> void setAttribute(Object name, T value) {
		attributes.put(name, value);
	}

	@SuppressWarnings({"unchecked"})
	public <T> T removeAttribute(Object name) {
		return (T)attributes.remove(name);
	}

	@SuppressWarnings({"unchecked"})
	public Iterator getAttributesIterator() {
		return attributes.keySet().iterator();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public void close() {
		IOTools.close(socket);
	}

	public int read() throws ConnectionException {
		try {
			// Returns -1 at end of stream, as InputStream does. An InterruptedIOException, which
			// covers the SocketTimeoutException raised once the SO_TIMEOUT set by the connectors
			// expires, becomes ReadTimeoutException. This lets callers tell a read timeout from a
			// broken connection.
			return in.read();
		} catch (InterruptedIOException e) {
			throw new ReadTimeoutException(e);
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
	}

	public int read(byte b[], int off, int len) throws ConnectionException {
		try {
			return in.read(b, off, len);
		} catch (InterruptedIOException e) {
			throw new ReadTimeoutException(e);
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
	}

	public void write(byte b) throws ConnectionException {
		try {
			out.write(b);
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	public void write(byte b[], int off, int len) throws ConnectionException {
		try {
			out.write(b, off, len);
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	public void flush() throws ConnectionException {
		try {
			out.flush();
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) throws IOException {
		Assert.notNull(socket);
		this.socket = socket;
		// Rebinding the streams makes later reads and writes go through the new socket. Without
		// this, they would keep using the old socket's streams.
		initStreams();
	}

	public String toString() {
		return STRINGS[5] + socket +
				STRINGS[2] + out +
				STRINGS[0] + in +
				STRINGS[4] + localAddress +
				STRINGS[6] + remoteAddress +
				STRINGS[1] + creationTime +
				STRINGS[3] + attributes +
				'}';
	}

	private void initStreams() throws IOException {
		out = socket.getOutputStream();
		in = socket.getInputStream();
	}

	// Decodes the encoded literals used by toString.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
