/*
 * Immutable event that carries one connection to ConnectionEventListener instances: accept calls
 * the listener's handle with this event and the event context, and toString joins a fixed label
 * with the connection.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class ConnectionEvent implements Event<ConnectionEventListener> {

	private final Connection connection;

	private static final String label = fromXorChars(toXorChars(""));

	public ConnectionEvent(Connection connection) {
		// A non-null connection is required and checked through Assert before the field is set.
		Assert.notNull(connection);
		this.connection = connection;
	}

	/**
	 * Double dispatch: the event calls back the listener's handle overload for its own type.
	 */
	public void accept(ConnectionEventListener listener, EventContext context) {
		listener.handle(this, context);
	}

	public Connection getConnection() {
		return connection;
	}

	@Override
	public String toString() {
		// The output is the label, then the connection, then a closing brace.
		return label + connection + '}';
	}

	/**
	 * Inputs shorter than two chars get their first char XORed with 0x54; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length < 2) {
			chars[0] ^= 0x54;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by index mod 5, then interns the string.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c ^= 0x2A;
				break;
			case 1:
				c ^= 0x33;
				break;
			case 2:
				c ^= 0x74;
				break;
			case 3:
				c ^= 0x6E;
				break;
			default:
				c ^= 0x54;
			}
			chars[i] = c;
		}

		return new String(chars).intern();
	}
}
