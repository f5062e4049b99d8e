/*
 * Translates connection lifecycle and login activity into user-level events on a shared
 * EventContext. handle(ResultEvent) wires this instance into a connection's context: it binds it
 * for named responses and connection closure, and attaches it as a listener for login and
 * connection events. A named response fires a UserConnectEvent. Closure fires a UserLogoutEvent
 * when a session with an account exists, then a UserDisconnectEvent in every case. Login and
 * connection events are reposted unchanged.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ConnectionClosedEvent;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ResponseListener;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.StatusEventHandler2;
import com.elrorio.inet.ftp.handler.ConnectionEvent;
import com.elrorio.inet.ftp.handler.ConnectionEventListener;
import com.elrorio.inet.ftp.handler.LoginEvent;
import com.elrorio.inet.ftp.handler.LoginEventListener;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class TransportUserEventBridge implements DataEventHandler, ResponseListener, StatusEventHandler2, LoginEventListener, ConnectionEventListener {

	private static final String attributeKey = decode(toChars(""));

	private final EventContext eventContext;

	public TransportUserEventBridge(EventContext eventContext) {
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
	}

	public void handle(ResultEvent event) {
		ConnectionContext2 context = event.getPayload();
		context.bind(NamedEvent.class, this);
		context.bind(ConnectionClosedEvent.class, this);
		// Login and connection events use attach with the listener first, unlike the bind calls
		// above, which take the event class first.
		context.attach(this, LoginEvent.class);
		context.attach(this, ConnectionEvent.class);
	}

	public void onResponse(NamedEvent event) {
		ConnectionContext2 context = event.getContext();
		new UserConnectEvent(eventContext, context.getConnection(), event.getName()).fire();
	}

	public void handle(ConnectionClosedEvent event) {
		ConnectionContext2 context = event.getContext();
		Connection connection = context.getConnection();

		FileSession filesession = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
		// Logout is reported only for a session that reached an account, and the event reads the
		// directory and account before resetSession is called on the session.
		if (filesession != null && filesession.account != null) {
			new UserLogoutEvent(
				eventContext,
				new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
				new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()),
				filesession.currentDirectory,
				filesession.account
			).fire();
			filesession.resetSession();
		}
		// The attribute is optional: when it is absent the disconnect event gets an empty string,
		// otherwise the attribute's toString.
		Object subject = context.getAttribute(attributeKey);
		new UserDisconnectEvent(
			eventContext, connection, "",
			subject != null ? subject.toString() : ""
		).fire();
	}

	public void handle(LoginEvent event, EventContext eventContext) {
		// The eventContext parameter shadows the field, so this. is what routes the event to the
		// bridge's own context rather than the caller's.
		this.eventContext.post(event);
	}

	public void handle(ConnectionEvent event, EventContext eventContext) {
		this.eventContext.post(event);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x72;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating XOR key.
	private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 114;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
