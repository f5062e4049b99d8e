/*
 * Immutable event recording a connection with a login name, credentials and a password, delivered
 * to a LoginEventListener through accept. Each of the four constructor arguments is null-checked
 * through Assert before it is stored. This is why callers such as
 * SslSessionHandler.openDataConnection pass an empty login rather than null.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class LoginEvent implements Event<LoginEventListener> {

	private final Connection connection;
	private final String login;
	private final Credentials2 credentials;
	private final String password;

	/**
	 * Four fixed labels used only by toString. The order they are used in there is 2, 3, 1, 0, not
	 * their array order.
	 */
	private static final String[] labels = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
	};
			
	public LoginEvent(Connection connection, String login, Credentials2 credentials, String password) {
		Assert.notNull(connection);
		this.connection = connection;

		Assert.notNull(login);
		this.login = login;

		Assert.notNull(credentials);
		this.credentials = credentials;

		Assert.notNull(password);
		this.password = password;
	}

	public void accept(LoginEventListener listener, EventContext context) {
		listener.handle(this, context);
	}

	public Connection getConnection() {
		return connection;
	}

	public String getLogin() {
		return login;
	}

	public Credentials2 getCredentials() {
		return credentials;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		// Prints every field, the password included, with the login and password wrapped in single
		// quotes.
		return labels[2] + connection + labels[3] + login + '\'' + labels[1] + credentials + labels[0] + password + '\'' + '}';
	}
	
	/**
	 * Inputs shorter than two chars get their first char XORed with 0x22; others pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length < 2) {
			chars[0] ^= 0x22;
		}
		return chars;
	}
	
	/**
	 * Rewrites the array in place, using a key chosen by index mod 5 for each char, and returns
	 * the interned string.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c ^= 0x7D;
				break;
			case 1:
				c ^= 0x0D;
				break;
			case 2:
				c ^= 0x10;
				break;
			case 3:
				c ^= 0x27;
				break;
			default:
				c ^= 0x22;
			}
			chars[i] = c;
		}

		return new String(chars).intern();
	}
}
