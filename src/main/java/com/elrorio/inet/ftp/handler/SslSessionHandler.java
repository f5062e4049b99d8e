/*
 * Serves FTP sessions over TLS. handle wraps the control connection as soon as a client connects,
 * and upgradeToSsl is the shared routine that builds an SSLSocketConnection from a fresh socket
 * factory, applies cipher suites and runs the handshake. Subclasses call upgradeToSsl for upgrades
 * on request. registerHandlers adds four codecs and bindEvents routes four command events to this
 * object, where each visitor replies and marks its event handled. Two context attributes carry
 * session state: a restart offset and a data-protection flag, which openDataConnection reads when
 * it decides how to upgrade each data connection.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.ftp.ArgCommandCodec;
import com.elrorio.inet.ftp.ArgCommandVisitor;
import com.elrorio.inet.ftp.CommandRequest;
import com.elrorio.inet.ftp.ManagedConnector;
import com.elrorio.inet.ftp.NoArgCommand2;
import com.elrorio.inet.ftp.FeatureCommandListener;
import com.elrorio.inet.ftp.IntArgCommandCodec;
import com.elrorio.inet.ftp.NoArgCommandCodec;
import com.elrorio.inet.ftp.OffsetEvent;
import com.elrorio.inet.ftp.OffsetEventListener;
import com.elrorio.inet.ftp.OptionalArgCommandCodec;
import com.elrorio.inet.ftp.PathCommand2;
import com.elrorio.inet.ftp.ReplyEvent2;
import com.elrorio.inet.ftp.ResponseEvent;
import com.elrorio.inet.ftp.TextCommand2;
import com.elrorio.inet.ftp.TextCommandVisitor;
import com.elrorio.inet.ftp.TransferTask;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ListEvent;
import com.elrorio.inet.RequestRejectedException;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslSessionHandler extends FtpCommandHandler
		implements FeatureCommandListener, OffsetEventListener, ArgCommandVisitor, TextCommandVisitor {

	/**
	 * Context attribute keys, protected so subclasses can read the same session state.
	 */
	protected static final String restartOffsetKey = fromXorChars(toXorChars(""));
	protected static final String dataProtectionKey = fromXorChars(toXorChars(""));

	/**
	 * Shared codecs added to every context on top of the parent's.
	 */
	protected static final Codec[] commandHandlers2 = {new NoArgCommandCodec(), new IntArgCommandCodec(),
			new ArgCommandCodec(), new OptionalArgCommandCodec()};

	/**
	 * Key material and switches are copied once from the settings and shared by every session this
	 * handler serves.
	 */
	protected final PrivateKey privateKey;
	protected final Certificate[] certificates;
	protected final boolean shutdownControlSsl;
	protected final boolean shutdownDataSsl;
	protected final boolean needControlClientAuth;
	protected final boolean needDataClientAuth;
	protected final boolean allowPlainFallback;
	protected final String[] cipherSuites;
	protected final String[] protocols;

	public SslSessionHandler(FileAuthenticator fileAuthenticator, FileSystemProvider fileSystemProvider,
			SslSettings settings) {
		super(fileAuthenticator, fileSystemProvider, settings);

		privateKey = settings.getPrivateKey();
		// The key and the certificate chain are required and checked through Assert; the cipher
		// suite and protocol lists may be null.
		Assert.notNull(privateKey);
		certificates = settings.getCertificates();
		Assert.notNull(certificates);
		shutdownControlSsl = settings.isShutdownControlSsl();
		shutdownDataSsl = settings.isNeedControlClientAuth();
		needControlClientAuth = settings.isNeedDataClientAuth();
		needDataClientAuth = settings.isSecureDataChannel();
		allowPlainFallback = settings.isAllowPlainFallback();
		cipherSuites = settings.getCipherSuites();
		protocols = settings.getProtocols();
	}

	@Override
	public void handle(ListEvent listEvent) {
		ConnectionContext2 context = listEvent.getJob();
		try {
			postLocalConnection(context);

			Connection connection = context.getConnection();
			// TLS comes first: setTimeout, bindFileSystem and the welcome all act on the upgraded
			// connection, so the timeout is set on the SSL wrapper, not on the replaced plain
			// connection.
			Connection sslConnection = upgradeToSsl(context, connection, false, needControlClientAuth, false);
			context.setConnection(sslConnection);
			context.getConnection().setTimeout(timeout);
			bindFileSystem(context);
			FileSession fileSession = getFileContext(context);
			// passiveMode is set here and cleared by onNoArgCommand2 when the control connection
			// drops back to plain. binaryMode starts as allowPlainFallback and later decides
			// whether data connections are upgraded.
			fileSession.passiveMode = true;
			fileSession.binaryMode = allowPlainFallback;
			sendWelcome(context);
		} catch (RequestFailedException e) {
			// The error text is saved under a context attribute before the service-not-available
			// reply. Each exception type picks its own bundle message.
			context.setAttribute(messages[12], e.getMessage());
			sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, messages[11]));
			context.reset();
		} catch (RequestRejectedException e2) {
			context.setAttribute(messages[12], e2.getMessage());
			sendMessage(context, FtpReply.SERVICE_NOT_AVAILABLE, getBundleString(context, messages[10]));
			context.reset();
		} catch (Throwable t) {
			logDebug(t);
			sendMessageByCode(context, FtpReply.SERVICE_NOT_AVAILABLE);
			context.reset();
		} finally {
			listEvent.setHandled();
		}
	}

	/**
	 * Drops an SSL control connection back to plain. The OK reply is sent over TLS first, then the
	 * context switches to the underlying socket connection, and only then is the wrapper closed,
	 * so the context never holds the closed wrapper.
	 */
	public void onNoArgCommand2(NoArgCommand2 featCommand) {
		ConnectionContext2 context = featCommand.getJob();
		Connection connection = context.getConnection();
		FileSession fileSession = getFileContext(context);
		if (connection instanceof SSLSocketConnection) {
			sendMessageByCode(context, FtpReply.COMMAND_OK);
			SSLSocketConnection sslConnection = (SSLSocketConnection) connection;
			// The shutdown behaviour must be set before close for it to apply.
			sslConnection.setShutdownSSL(shutdownControlSsl);
			context.setConnection(sslConnection.toSocketConnection());
			sslConnection.close();
			fileSession.passiveMode = false;
		} else {
			// A connection that is not SSL gets the mechanism-not-supported reply and is left
			// untouched.
			sendMessageByCode(context, FtpReply.SECURITY_MECHANISM_NOT_SUPPORTED);
		}
		featCommand.setHandled();
	}

	/**
	 * Only an offset of zero is stored, as a Long under restartOffsetKey, with the code's standard
	 * OK text. Any other offset, say 100, leaves the attribute as it was and is answered OK with a
	 * fixed message instead.
	 */
	public void setBufferSize(OffsetEvent offsetCommand) {
		ConnectionContext2 context = offsetCommand.getJob();
		int offset = offsetCommand.getOffset();
		if (offset == 0) {
			Long restartOffset = Long.valueOf(offset);
			context.setAttribute(restartOffsetKey, restartOffset);
			sendMessageByCode(context, FtpReply.COMMAND_OK);
		} else {
			sendMessage(context, FtpReply.COMMAND_OK, messages[4]);
		}
		offsetCommand.setHandled();
	}

	/**
	 * Matches the path argument ignoring case to turn binaryMode on, to turn it off (refused when
	 * allowPlainFallback is true), or, for anything else, to reply protocol-not-supported.
	 */
	public void visit(PathCommand2 pathCommand) {
		ConnectionContext2 context = pathCommand.getJob();
		String path = pathCommand.getPath();
		FileSession fileSession = getFileContext(context);
		if ("".equalsIgnoreCase(path)) {
			fileSession.binaryMode = true;
			sendMessageByCode(context, FtpReply.COMMAND_OK);
		} else if ("".equalsIgnoreCase(path)) {
			if (!allowPlainFallback) {
				fileSession.binaryMode = false;
				sendMessageByCode(context, FtpReply.COMMAND_OK);
			} else {
				sendMessageByCode(context, FtpReply.SECURITY_MECHANISM_NOT_SUPPORTED);
			}
		} else {
			sendMessageByCode(context, FtpReply.PROTOCOL_NOT_SUPPORTED_FOR_LOGIN);
		}
		pathCommand.setHandled();
	}

	/**
	 * Sets, clears or reports the data-protection flag: one text stores Boolean.TRUE, another
	 * removes the attribute, and any other text only reports. The reply message reflects whether
	 * the flag is present afterwards.
	 */
	public void visit(TextCommand2 textCommand) {
		ConnectionContext2 context = textCommand.getJob();
		String command = textCommand.getText();
		if (messages[3].equalsIgnoreCase(command)) {
			context.setAttribute(dataProtectionKey, Boolean.TRUE);
			sendMessage(context, FtpReply.COMMAND_OK, messages[0]);
		} else if (messages[2].equalsIgnoreCase(command)) {
			context.removeAttribute(dataProtectionKey);
			sendMessage(context, FtpReply.COMMAND_OK, messages[1]);
		} else {
			// Only presence matters; openDataConnection also tests the attribute against null
			// rather than its value.
			boolean execute = context.getAttribute(dataProtectionKey) != null;
			sendMessage(context, FtpReply.COMMAND_OK, execute ? messages[0] : messages[1]);
		}
		textCommand.setHandled();
	}

	@Override
	protected void registerHandlers(ConnectionContext2 context) {
		super.registerHandlers(context);
		addResults(context, commandHandlers2);
	}

	/**
	 * Calls the parent first so its bindings stay, then routes four command types here.
	 */
	@Override
	protected void bindEvents(ConnectionContext2 context) {
		super.bindEvents(context);
		context.bind(NoArgCommand2.class, this);
		context.bind(OffsetEvent.class, this);
		context.bind(PathCommand2.class, this);
		context.bind(TextCommand2.class, this);
	}

	/**
	 * The connection must be a SocketConnection, or the cast throws ClassCastException. Each call
	 * builds a new socket factory and so a new SSLContext.
	 */
	protected Connection upgradeToSsl(ConnectionContext2 context, Connection connection, boolean useClientMode,
			boolean needClientAuth, boolean shutdownSSl) throws IOException, HandleException {
		SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) connection,
				createSslSocketFactory(context));
		sslConnection.setOwner(true);
		SSLSocket sslSocket = sslConnection.getSocket();
		// Mode, client authentication, the handshake listener, cipher suites, the configureSocket
		// hook and the shutdown flag are all set before startHandshake, because they govern that
		// handshake. A failed handshake surfaces as an exception to the caller.
		sslSocket.setUseClientMode(useClientMode);
		sslSocket.setNeedClientAuth(needClientAuth);
		sslSocket.addHandshakeCompletedListener(new HandshakeListener(sslConnection));
		applyCipherSuites(sslSocket);
		configureSocket(sslSocket);
		sslConnection.setShutdownSSL(shutdownSSl);
		sslSocket.startHandshake();
		return sslConnection;
	}

	/**
	 * A null or empty configured list leaves the socket's default suites in place. Otherwise only
	 * suites that are both supported and configured are enabled, matched through
	 * CipherSuiteFilter. For example, configured {A,B} and supported {B,C} enable {B}.
	 */
	protected void applyCipherSuites(SSLSocket socket) {
		if (cipherSuites != null && cipherSuites.length != 0) {
			String[] supported = socket.getSupportedCipherSuites();
			List allowedCipherSuites = CollectionTools.list(cipherSuites);
			Collection enabledCipherSuites = Algorithms.intersection(ArrayIterator.iterator(supported),
					allowedCipherSuites, new CipherSuiteFilter(this));
			socket.setEnabledCipherSuites((String[]) enabledCipherSuites.toArray(new String[enabledCipherSuites.size()])); 
		}
	}

	/**
	 * Empty hook, called after the cipher suites are applied and before the handshake, for
	 * subclasses to adjust the socket.
	 */
	protected void configureSocket(SSLSocket sslSocket) {
	}

	@Override
	protected TransferTask openDataConnection(CommandRequest command, ConnectionContext2 context) throws Exception {
		Connection connection = null;
		try {
			FileSession fileSession = getFileContext(context);
			// The connector comes from a dispatched ResponseEvent. The file-status reply is sent
			// before the connection opens; in passive mode it carries the port, so the client
			// knows where to connect.
			ManagedConnector connector = new ResponseEvent(context).dispatch().getResult();
			if (connector.isPassive())
				sendMessage(context, FtpReply.FILE_STATUS_OKAY, Integer.toString(connector.getPort()));
			else
				sendMessageByCode(context, FtpReply.FILE_STATUS_OKAY);
			connection = connector.openConnection();
			validateConnection(context, connection, connector.isPassive());
			// Only sessions with binaryMode set upgrade the data connection; others transfer in
			// plain.
			if (fileSession.binaryMode) {
				Object dataProtection = context.getAttribute(dataProtectionKey);
				// When the data-protection flag is present, this side handshakes as the TLS
				// client.
				boolean useClientMode = dataProtection != null;
				connection = upgradeToSsl(context, connection, useClientMode, needDataClientAuth, shutdownDataSsl);
			}
			Transfer transfer = new ReplyEvent2(context).execute().getReply();
			TransferTask transferTask = new TransferTask(context, connection, transfer);
			// The task is stored in the context before the LoginEvent is posted.
			context.setAttribute(messages[7], transferTask);
			// An empty login stands in when no account is bound, because LoginEvent rejects null.
			String uname = fileSession.account != null ? fileSession.account.getLogin() : "";
			context.post(new LoginEvent(connection, uname, command.session, command.key));
			return transferTask;
		} catch (Exception ex) {
			// connection is still null if the failure came before openConnection. The exception is
			// logged at WARNING and rethrown unchanged.
			closeConnection(connection);
			logger.log(Level.WARNING, messages[8], ex);
			throw ex;
		}
	}

	@Override
	protected void terminateSession(ConnectionContext2 context) {
		Connection connection = context.getConnection();
		if (connection instanceof SSLSocketConnection) {
			((SSLSocketConnection) connection).setOwner(true);
			((SSLSocketConnection) connection).setShutdownSSL(false);
		}
		super.terminateSession(context);
	}

	/**
	 * Trusted CAs come from a dispatched KeyStoreEvent on every call; a HandleException from that
	 * dispatch propagates as declared. Any failure while building the context is rethrown as a
	 * RuntimeException that carries only a fixed message.
	 */
	protected SSLSocketFactory createSslSocketFactory(ConnectionContext2 context) throws HandleException {
		Certificate[] trustedCAs = new KeyStoreEvent(context).dispatch().getCertificates();
		try {
			SSLContext ssl = SSLContextTools.createContext(messages[6], privateKey, certificates, trustedCAs,
					SSLContextTools.DEFAULT_PARAMETERS, false);
			SSLSocketFactory socketFactory = ssl.getSocketFactory();
			return socketFactory;
		} catch (Throwable t) {
			throw new RuntimeException(messages[5]);
		}
	}

	/**
	 * Logs only when FINE is enabled.
	 */
	private void logDebug(Throwable t) {
		if (!logger.isLoggable(Level.FINE))
			return;
		logger.log(Level.FINE, messages[9], t);
	}

	/**
	 * Texts looked up by index throughout the class, so reordering entries changes which text each
	 * method uses.
	 */
	private static final String[] messages = {
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars("")), 
			fromXorChars(toXorChars(""))
			
	};

	/**
	 * Inputs shorter than two chars get their first char XORed with 0x6B; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length < 2) {
			chars[0] ^= 0x6B;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys selected by index mod 5, then interns the
	 * result.
	 */
	private static String fromXorChars(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c ^= 0x44;
				break;
			case 1:
				c ^= 0x71;
				break;
			case 2:
				c ^= 0x10;
				break;
			case 3:
				c ^= 0x2A;
				break;
			default:
				c ^= 0x6B;
			}
			chars[i] = c;
		}

		return new String(chars).intern();
	}
}
