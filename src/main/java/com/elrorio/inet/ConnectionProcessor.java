/*
 * A message type that dispatches itself to an EmptyMessageHandler by calling handleMessage with
 * itself and the connection. Its text form is a constant string built once at class load by XORing
 * character data with a key that repeats every five positions.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class ConnectionProcessor extends AbstractMessageHandler2<EmptyMessageHandler> {
	private static final String encodedString = decodeXorString(toXorChars(""));

	@Override
	public void handle(EmptyMessageHandler handler, AsyncMessageConnection<Message2> connection) {
		handler.handleMessage(this, connection);
	}

	@Override
	public String toString() {
		return encodedString;
	}

	private static char[] toXorChars(String string) {
		char[] bytes = string.toCharArray();
		if (bytes.length < 2)
			bytes[0] ^= 30;
		return bytes;
	}

	// XORs each character with a key that repeats every five positions
	private static String decodeXorString(char[] bytes) {
		int length = bytes.length;

		char[] array = bytes;
		// The condition only assigns length to itself, so the loop runs i from 0 to length minus
		// one.
		for (int i = 0; (length = length) > i; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 10; break;
				case 1: key = 97; break;
				case 2: key = 108; break;
				case 3: key = 31; break;
				default: key = 30; break;
			}
			array[i] ^= key;
		}
		return new String(array).intern();
	}
}
