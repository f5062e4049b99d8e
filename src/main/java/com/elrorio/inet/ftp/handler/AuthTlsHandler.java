/*
 * Runs FTP sessions that start in plain text and switch to TLS only on request. handle sets the
 * timeout, binds the file system and sends the welcome, but leaves the connection unencrypted.
 * When an ArgumentCommand arrives, visit upgrades the control connection through the inherited
 * upgradeToSsl. registerHandlers and bindEvents each call the parent version first, then add the
 * auth codec and route ArgumentCommand events here, so the parent's commands keep working. A setup
 * failure replies service-not-available and resets the context.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.ftp.ArgumentCommand;
import com.elrorio.inet.ftp.ArgumentCommandListener;
import com.elrorio.inet.ftp.AuthCommandCodec;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.RequestRejectedException;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.ListEvent;

import java.util.logging.Level;

public class AuthTlsHandler extends SslSessionHandler
		implements ArgumentCommandListener {

	protected static final Codec defaultCommandHandler = new AuthCommandCodec();

	private static final String[] messages = {
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars(""))
	};

	public AuthTlsHandler(FileAuthenticator fileAuthenticator, FileSystemProvider fileSystemProvider,
			SslSettings settings) {
		super(fileAuthenticator, fileSystemProvider, settings);
	}

	/**
	 * Unlike the parent's handle, no handshake happens here; the connection stays as accepted
	 * until visit replaces it.
	 */
	@Override
	public void handle(ListEvent listEvent) {
		ConnectionContext2 context = listEvent.getJob();
		try {
			postLocalConnection(context);
			context.getConnection().setTimeout(timeout);
			bindFileSystem(context);
			sendWelcome(context);
		} catch (RequestFailedException re) {
			// The exception text is saved under a context attribute before the reply. The two
			// checked exception types pick different bundle messages for the reply text.
			context.setAttribute(messages[5], re.getMessage());
			sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, messages[4]));
			context.reset();
		} catch (RequestRejectedException re2) {
			context.setAttribute(messages[5], re2.getMessage());
			sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, messages[3]));
			context.reset();
		} catch (Throwable t) {
			logDebug2(t);
			sendMessageByCode(context, FtpReply.SERVICE_NOT_AVAILABLE);
			context.reset();
		} finally {
			// Runs on every path, including after reset, so the list event is always marked
			// handled.
			listEvent.setHandled();
		}
	}

	/**
	 * Upgrades only when the current connection is a SocketConnection and the argument matches one
	 * of two accepted mechanism names, ignoring case. Any other case gets the
	 * mechanism-not-supported reply.
	 */
	public void visit(ArgumentCommand authCommand) {
		ConnectionContext2 context = authCommand.getJob();
		String mechanism = authCommand.getArgument();
		Connection connection = context.getConnection();
		if (connection instanceof SocketConnection
				&& (messages[0].equalsIgnoreCase(mechanism) || messages[1].equalsIgnoreCase(mechanism))) {
			// The file system is closed and the success reply goes out over the plain connection
			// before the handshake starts, since the client reads that reply in plain text before
			// it begins TLS.
			closeFileSystem(context);
			sendMessageByCode(context, FtpReply.SECURITY_EXCHANGE_COMPLETE);
			FileSession fileSession = getFileContext(context);
			try {
				// The handshake runs in server mode, with client authentication taken from
				// needControlClientAuth and SSL shutdown off. Only after it succeeds does the
				// context switch connections and set passiveMode.
				Connection sslConnection = upgradeToSsl(context, connection, false, needControlClientAuth, false);
				context.setConnection(sslConnection);
				fileSession.passiveMode = true;
			} catch (Throwable t) {
				// A failed handshake resets the session instead of carrying on over the plain
				// connection.
				sendMessageByCode(context, FtpReply.SERVICE_NOT_AVAILABLE);
				context.reset();
			} finally {
				authCommand.setHandled();
			}
		} else {
			sendMessageByCode(context, FtpReply.SECURITY_MECHANISM_NOT_SUPPORTED);
			authCommand.setHandled();
		}
	}

	@Override
	protected void registerHandlers(ConnectionContext2 context) {
		super.registerHandlers(context);
		addResults(context, new Codec[] { defaultCommandHandler });
	}

	@Override
	protected void bindEvents(ConnectionContext2 context) {
		super.bindEvents(context);
		context.bind(ArgumentCommand.class, this);
	}

	/**
	 * Checks the level first, so nothing is built or logged below FINE.
	 */
	private void logDebug2(Throwable t) {
		if (!logger.isLoggable(Level.FINE))
			return;
		logger.log(Level.FINE, messages[2], t);
	}
	
	/**
	 * Inputs shorter than two chars get their first char XORed with 0x5D; longer inputs are
	 * returned unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length < 2) {
			chars[0] ^= 0x5D;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with one of five keys chosen by index mod 5, then interns the
	 * result. For example, index 7 uses the index-2 key 0x65.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c ^= 0x3E;
				break;
			case 1:
				c ^= 0x24;
				break;
			case 2:
				c ^= 0x65;
				break;
			case 3:
				c ^= 0x1D;
				break;
			default:
				c ^= 0x5D;
			}
			chars[i] = c;
		}

		return new String(chars).intern();
	}
}
