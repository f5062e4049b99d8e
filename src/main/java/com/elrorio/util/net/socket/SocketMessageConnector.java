/*
 * Builds synchronous message connections over outgoing sockets. A SocketConnector, configured from
 * the descriptor and the two timeouts, opens the raw socket connection, and connect wraps it in a
 * SocketSyncMessageConnection that encodes and decodes messages with the given codec. Each connect
 * call yields a new connection, and the connector keeps no per-connection state.
 */
package com.elrorio.util.net.socket;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.Connector;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncMessageConnection;

/**
 * <p/>
 * This class obtains connection via socket defined by <code>SocketConnector</code>
 * and wraps that connection in request/response connection.
 * <p/>
 */
public class SocketMessageConnector<M> implements Connector<SyncMessageConnection<M>> {

	private final SocketConnector base;
	private final DataCodec<M> messageCodec;

	private static final String[] STRINGS = {decode(toChars("")),
			decode(toChars(""))};

	public SocketMessageConnector(ConnectionDescriptor descriptor, Integer timeout, Integer receiveTimeout, DataCodec<M> messageCodec) {
		// The base connector is built before the codec check, so a null codec is rejected only
		// after SocketConnector's constructor has already run.
		this.base = new SocketConnector(descriptor, timeout, receiveTimeout);
		Assert.notNull(messageCodec);
		this.messageCodec = messageCodec;
	}

	public SyncMessageConnection<M> connect() throws ConnectorException {
		// The cast is needed because SocketSyncMessageConnection takes a SocketRawConnection. Any
		// other connection type from the base fails here with ClassCastException.
		SocketRawConnection base = (SocketRawConnection)this.base.connect();
		return new SocketSyncMessageConnection<M>(base, messageCodec);
	}

	public String toString() {
		return STRINGS[1] + base +
				STRINGS[0] + messageCodec +
				'}';
	}

	// Decodes the encoded literals used by toString.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x34;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
