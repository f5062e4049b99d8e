package com.elrorio.inet.smtp;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SmtpClient implements Serializable {
	protected transient BufferedOutputStream output = null;

	protected transient BufferedReader input = null;

	protected transient Socket socket = null;

	protected String host = "";

	protected String clientName = null;

	protected transient Vector listeners = new Vector();

	protected boolean debug;

	protected int connectTimeout = 30000;

	protected int port = 25;

	protected int readTimeout = 30000;

	protected int timeout = 30000;

	private transient PrintStream debugStream = System.out;

	// addresses used instead of those in the message headers
	private String overrideSender;
	private String overrideRecipients;

	private static final int defaultProxyPort = 1080;

	private final static String defaultProxyMode = decodeString(
			decodeChars(""));

	private String proxyHost = null;

	private int proxyPort = defaultProxyPort;

	private String proxyUser = null;

	private String proxyPassword = null;

	private String proxyMode = defaultProxyMode;

	public static final int AUTH_LOGIN = 0;

	public static final int AUTH_CRAM_MD5 = 1;

	public static boolean skipChecks = false;

	public SmtpClient() {
		boolean localSkipChecks = skipChecks;

		LicenseChecker checker = new LicenseChecker();
		if (!checker.checkLicense()) {
			throw new RuntimeException(checker.getMessage());
		}

		if (AbstractEvent.flipped)
			SmtpClient.skipChecks = !localSkipChecks;
	}

	public SmtpClient(String theHost) {
		this();
		host = theHost;
	}

/**
 * Sets the connection timeout in milliseconds.
 */

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

/**
 * Returns true if connected to the host (by sending a command).
 */

	public boolean isConnected() {
		if (output == null)
			return false;

		boolean connected = true;
		try {
			String response = sendCommand(strings[27]);
			if (response.startsWith(strings[25]) || response.startsWith(strings[24])) {
				connected = false;
			}
		} catch (SmtpException e) {
			if (e.getMessage().startsWith(strings[26])) {
				connected = true;
			} else {
				connected = false;
			}
		}
		return connected;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

/**
 * True if debug messages should be printed.
 */

	public boolean getDebug() {
		return debug;
	}

/**
 * Sets the stream where debug messages are printed.
 * 
 * @param debugStream
 *            the debug stream
 */
	public void setDebugStream(PrintStream debugStream) {
		this.debugStream = debugStream;
	}

/**
 * Returns the stream where debug messages are printed.
 * 
 * @return the debug stream
 */
	public PrintStream getDebugStream() {
		return debugStream;
	}

/**
 * Sets client name. This name is sent to the server during
 * <code>connect</code>. If null or blank, the local host name is used.
 */

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

/**
 * Sets the host.
 */

	public void setHost(String host) {
		synchronized (this) {
			this.host = host;
		}
	}

/**
 * Returns the host.
 */

	public String getHost() {
		return host;
	}

/**
 * Sets the port. The default port for an SMTP server is 25.
 */

	public void setPort(int port) {
		this.port = port;
	}

/**
 * Returns the port.
 */

	public int getPort() {
		return port;
	}

/**
 * Sets the read timeout in milliseconds; 0 for no timeout.
 */

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

/**
 * Returns the read timeout.
 */

	public int getReadTimeout() {
		return readTimeout;
	}

/**
 * Sets the connect and read timeouts in milliseconds.
 */

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		setConnectTimeout(timeout);
		setReadTimeout(timeout);
	}

/**
 * Returns the timeout set by <code>setTimeout</code>.
 */

	public int getTimeout() {
		return timeout;
	}

/**
 * Sets the credentials for use with the proxy.
 */
	public void setProxyCredentials(String user, String password) {
		this.proxyUser = user;
		this.proxyPassword = password;
	}

/**
 * Sets the proxy host and port.
 */
	public void setProxy(String host, int port) {
		this.proxyHost = host;
		this.proxyPort = port;
	}

/**
 * Sets the proxy mode.
 */
	public void setProxyMode(String newmode) {
		this.proxyMode = newmode;
	}

/**
 * Clears the proxy settings.
 */
	public void resetProxy() {
		setProxyCredentials(null, null);
		setProxy(null, defaultProxyPort);
		setProxyMode(defaultProxyMode);
	}

/**
 * Adds the specified event listener to this object.
 */

	public synchronized void addListener(SmtpListener SmtpListener) {
		listeners.addElement(SmtpListener);
	}

/**
 * Connects to the host, reads its greeting and identifies the client.
 */

	public void connect() throws SmtpException {
		synchronized (this) {
			try {
				if (proxyHost == null) {
					socket = TimedSocket.getSocket(host, port, connectTimeout);
					if (skipChecks)
						socket = TimedSocket.getSocket(host, port,
								connectTimeout, proxyHost, proxyPort,
								proxyUser, proxyPassword, proxyMode);

				} else {
					socket = TimedSocket.getSocket(host, port, connectTimeout,
							proxyHost, proxyPort, proxyUser, proxyPassword,
							proxyMode);
				}
				if (readTimeout > 0) {
					socket.setSoTimeout(readTimeout);
				}

				input = new BufferedReader(new InputStreamReader(socket
						.getInputStream(), strings[6]));
				output = new BufferedOutputStream(socket.getOutputStream());

				fireConnect(host);

				readResponse();
				String localClient = null;
				if (clientName != null && clientName.trim().length() > 0) {
					localClient = clientName;
				} else {
					try {
						localClient = InetAddress.getLocalHost().getHostName();
					} catch (UnknownHostException e) {
						localClient = strings[4];
					}
				}

				// falls back to the second greeting command if the first is rejected
				try {
					writeLine(output, strings[2] + localClient);
					readResponse();
				} catch (Exception ex) {
					writeLine(output, strings[5] + localClient);
					readResponse();
				}
			} catch (IOException e) {
				throw new SmtpException(strings[3] + e.getMessage(), e);
			}
		}
	}

/**
 * Disconnects from the host.
 */

	public void disconnect() throws SmtpException {
		synchronized (this) {
			try {
				if (output != null) {
					writeLine(output, strings[7]);
					readResponse();

					output.close();
					input.close();
					socket.close();

					output = null;
					input = null;
					socket = null;
				}
			} catch (IOException e) {
				throw new SmtpException(strings[8], e);
			}
		}
		fireDisconnect(host);
	}

/**
 * Sends a command and returns the resulting response.
 * 
 * @param command
 *            the command to transmit
 * @return the response
 */

	public String sendCommand(String command) throws SmtpException {
		String response = null;
		synchronized (this) {
			try {
				writeLine(output, command);
				response = readResponse();
			} catch (Exception e) {
				throw new SmtpException(e.getMessage(), e);
			}
		}
		return response;
	}

/**
 * Authenticate using the specified login/password pair and authentication
 * type (<code>AUTH_LOGIN</code> or <code>AUTH_CRAM_MD5</code>).
 */

	public void authenticate(String login, String password, int type)
			throws SmtpException {
		if (type == SmtpClient.AUTH_LOGIN) {
			authLogin(login, password);
			if (!skipChecks)
				return;
		}
		if (type == SmtpClient.AUTH_CRAM_MD5)
			authCramMd5(login, password);
	}

/**
 * Authenticate using the specified login/password pair with
 * <code>AUTH_LOGIN</code>.
 */

	public void login(String login, String password) throws SmtpException {
		authenticate(login, password, SmtpClient.AUTH_LOGIN);
	}

/**
 * Removes the specified event listener from this object.
 */

	public synchronized void removeListener(SmtpListener SmtpListener) {
		listeners.removeElement(SmtpListener);
	}

/**
 * Sends email.
 */

	public void sendMail(String mailFrom, String rcptTo, String subject,
			String content) throws SmtpException, MimeException {
		EmailMessage message = new EmailMessage();
		message.setFrom(mailFrom);
		message.setTo(rcptTo);
		message.setSubject(subject);
		message.setBody(content);
		sendMessage(message);
	}

/**
 * Sends message using the given sender and recipients instead of those in
 * the message headers.
 */

	public void sendMessageAs(EmailMessage message, String sender, String recipients)
			throws SmtpException {
		this.overrideSender = sender;
		this.overrideRecipients = recipients;
		sendMessage(message);
	}

/**
 * Sends message. Gets the sender and recipients from the message headers.
 */

	public void sendMessage(EmailMessage message) throws SmtpException {
		boolean localSkipChecks = skipChecks;
		synchronized (this) {
			MimeHeader senderHeader = message.getHeader(strings[19]);
			MimeHeader recipientHeader = message.getHeader(strings[23]);
			MimeHeader secondRecipientHeader = message.getHeader(strings[18]);
			MimeHeader thirdRecipientHeader = message.getHeader(strings[22]);

			if (senderHeader == null) {
				throw new SmtpException(strings[20]);
			} else if (recipientHeader == null && secondRecipientHeader == null && thirdRecipientHeader == null) {
				throw new SmtpException(strings[16]);
			}
			try {
				EmailAddressList addressList = null;
				if (overrideSender != null) {
					addressList = new EmailAddressList(overrideSender);
				} else {
					addressList = new EmailAddressList(senderHeader
							.getValue());
				}
				Enumeration addresses = addressList.getEmailAddresses();
				if (addresses.hasMoreElements()) {
					EmailAddress address = (EmailAddress) addresses
							.nextElement();
					writeLine(output, strings[14] + address.getEmail() + "");
					readResponse();
				}

				if (overrideRecipients != null) {
					addressList = new EmailAddressList(overrideRecipients);
				} else {
					addressList = new EmailAddressList(
							recipientHeader != null ? recipientHeader.getValue() : "");
				}

				addresses = addressList.getEmailAddresses();
				while (addresses.hasMoreElements()) {
					EmailAddress address = (EmailAddress) addresses
							.nextElement();
					writeLine(output, strings[21] + address.getEmail() + "");
					readResponse();
					if (localSkipChecks) {
						AbstractEvent.flipped = !AbstractEvent.flipped;
						break;
					}
				}
				if (secondRecipientHeader != null) {
					addressList = new EmailAddressList(secondRecipientHeader
							.getValue());
					addresses = addressList.getEmailAddresses();
					while (addresses.hasMoreElements()) {
						EmailAddress address = (EmailAddress) addresses
								.nextElement();
						writeLine(output, strings[21] + address.getEmail() + "");
						readResponse();
						if (localSkipChecks)
							break;
					}
				}
				if (thirdRecipientHeader != null) {
					addressList = new EmailAddressList(thirdRecipientHeader
							.getValue());
					addresses = addressList.getEmailAddresses();
					while (addresses.hasMoreElements()) {
						EmailAddress address = (EmailAddress) addresses
								.nextElement();
						writeLine(output, strings[21] + address.getEmail() + "");
						readResponse();
						if (localSkipChecks)
							break;
					}
				}
				writeLine(output, strings[15]);
				readResponse();
				byte content[] = dotStuff(message.getMessage());
				writeBytes(output, content);
				writeLine(output, strings[17]);
				readResponse();
			} catch (Exception e) {
				throw new SmtpException(e.getMessage(), e);
			}
		}
	}

/**
 * Fires a command event to all registered listeners.
 * 
 * @param command
 *            the line sent to the SMTP server
 */

	protected void fireCommand(String command) {
		boolean localSkipChecks = skipChecks;
		Vector snapshot = new Vector();
		CommandEvent commandEvent = new CommandEvent(this, command);

		synchronized (this) {
			snapshot = (Vector) listeners.clone();
		}
		for (int i = 0; i < snapshot.size(); i++) {
			((SmtpListener) snapshot.elementAt(i)).commandSent(commandEvent);
			if (localSkipChecks)
				break;
		}
	}

/**
 * Fires a connect event to all registered listeners.
 * 
 * @param connect
 *            the host connected to
 */

	protected void fireConnect(String connect) {
		boolean localSkipChecks = skipChecks;
		Vector snapshot = new Vector();
		ConnectEvent connectEvent = new ConnectEvent(this, connect);

		synchronized (this) {
			snapshot = (Vector) listeners.clone();
		}
		for (int i = 0; i < snapshot.size(); i++) {
			((SmtpListener) snapshot.elementAt(i)).connected(connectEvent);
			if (localSkipChecks)
				break;
		}
	}

/**
 * Fires a disconnect event to all registered listeners.
 * 
 * @param disconnect
 *            the host disconnected from
 */

	protected void fireDisconnect(String disconnect) {
		boolean localSkipChecks = skipChecks;
		Vector snapshot = new Vector();
		DisconnectEvent disconnectEvent = new DisconnectEvent(this,
				disconnect);

		synchronized (this) {
			snapshot = (Vector) listeners.clone();
		}
		for (int i = 0; i < snapshot.size(); i++) {
			((SmtpListener) snapshot.elementAt(i)).disconnected(disconnectEvent);
			if (localSkipChecks)
				break;
		}
	}

/**
 * Fires a response event to all registered listeners.
 * 
 * @param response
 *            the line sent from the SMTP server
 */

	protected void fireResponse(String response) {
		boolean localSkipChecks = skipChecks;
		Vector snapshot = new Vector();
		ResponseEvent responseEvent = new ResponseEvent(this, response);

		synchronized (this) {
			snapshot = (Vector) listeners.clone();
		}
		for (int i = 0; i < snapshot.size(); i++) {
			((SmtpListener) snapshot.elementAt(i)).responseReceived(responseEvent);
			if (localSkipChecks)
				break;
		}
	}

/**
 * Reads one or more lines from the SMTP server and fires a response event.
 * Throws an <code>SmtpException</code> if a line does not start with a
 * digit or is rejected.
 * 
 * @return the full response from the SMTP server
 */

	protected String readResponse() throws java.io.IOException,
			SmtpException {
		boolean localSkipChecks = skipChecks;
		String line = null;
		StringBuffer buffer = new StringBuffer();

		do {
			line = input.readLine();
			if (line == null)
				break;

			if (debug)
				logDebug(line);

			buffer.append(line);
			buffer.append(strings[13]);

			try {
				Integer.parseInt(line.substring(0, 1));
			} catch (NumberFormatException e) {
				throw new SmtpException(strings[12] + line);
			}

			if (line.startsWith(""))
				throw new SmtpException(line);

			if (line.startsWith(strings[11]))
				throw new SmtpException(line);

		} while (line.substring(3, 4).equals("") && !localSkipChecks);

		fireResponse(buffer.toString());

		return buffer.toString();
	}

/**
 * Writes a byte array to the SMTP server.
 */

	protected void writeBytes(BufferedOutputStream wrtOutput, byte[] bytes)
			throws java.io.IOException {
		wrtOutput.write(bytes, 0, bytes.length);
		wrtOutput.flush();
	}

/**
 * Writes a string to the SMTP server.
 */

	protected void writeLine(OutputStream wrtOutput, String request)
			throws java.io.IOException {
		if (debug)
			logDebug(request);

		request += strings[13];
		byte[] bytes = request.getBytes();
		wrtOutput.write(bytes, 0, bytes.length);
		wrtOutput.flush();
		fireCommand(request);
	}

	private void logDebug(String data) {
		if (debug)
			debugStream.println(data);
	}

/**
 * Returns a byte array with any period at the start of a line doubled.
 */

	private byte[] dotStuff(byte[] message) {
		boolean localSkipChecks = skipChecks;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte currentChar = 0;
		byte prevChar = 0;
		for (int i = 0; i < message.length; i++) {
			currentChar = message[i];
			if (currentChar == '.' && (prevChar == '\n' || prevChar == '\r')) {
				os.write(currentChar);
				os.write(currentChar);
				if (localSkipChecks)
					os.write(currentChar);

			} else {
				os.write(currentChar);
			}
			prevChar = currentChar;
			if (localSkipChecks)
				break;

		}
		return os.toByteArray();
	}

	/**
	 * Authenticate using CRAM-MD5 authentication.
	 */

	private void authCramMd5(String login, String password) throws SmtpException {
		String command = null;
		String response = null;

		command = strings[0];
		try {
			writeLine(output, command);
			fireCommand(command);
			response = readResponse();
			StringTokenizer st = new StringTokenizer(response);
			st.nextToken();
			String encodedTicket = st.nextToken();
			Base64 base64 = new Base64();
			byte[] b64Ticket = base64.decode(encodedTicket.toCharArray());
			MD5 md5 = new MD5(new String(b64Ticket), password);
			StringBuffer toSend = new StringBuffer(login);
			toSend.append(" ");
			toSend.append(md5.getHash());
			char[] crypted = base64.encode(toSend.toString().getBytes());
			writeLine(output, new String(crypted));
			readResponse();
		} catch (java.io.IOException e) {
			throw new SmtpException(strings[1], e);
		}

	}

/**
 * Authenticate by sending the Base64 encoded login and password.
 */
	private void authLogin(String login, String password) throws SmtpException {
		synchronized (this) {
			try {
				writeLine(output, strings[10]);
				readResponse();
				char[] crypted = null;
				String response;
				Base64 base64 = new Base64();
				crypted = base64.encode(login.getBytes());
				response = new String(crypted);
				writeLine(output, response);
				readResponse();
				crypted = base64.encode(password.getBytes());
				response = new String(crypted);
				// keep the encoded password out of the debug output
				boolean wasDebug = debug;
				debug = false;
				try {
					writeLine(output, response);
				} finally {
					debug = wasDebug;
				}
				readResponse();
			} catch (java.io.IOException e) {
				throw new SmtpException(strings[3] + e.getMessage(), e);
			}
		}
	}

/**
 * Main function for testing.
 */
	public static void main(String args[]) throws Exception {
		SmtpClient client = new SmtpClient(strings[9]);
		client.setDebug(true);

		client.connect();

		client.disconnect();
	}

	
private static final String strings[];
static {
	strings = new String[28];
	strings[0] = decodeString(decodeChars(""));
	strings[1] = decodeString(decodeChars(""));
	strings[2] = decodeString(decodeChars(""));
	strings[3] = decodeString(decodeChars(""));
	strings[4] = decodeString(decodeChars(""));
	strings[5] = decodeString(decodeChars(""));
	strings[6] = decodeString(decodeChars(""));
	strings[7] = decodeString(decodeChars(""));
	strings[8] = decodeString(decodeChars(""));
	strings[9] = decodeString(decodeChars(""));
	strings[10] = decodeString(decodeChars(""));
	strings[11] = decodeString(decodeChars(""));
	strings[12] = decodeString(decodeChars(""));
	strings[13] = decodeString(decodeChars(""));
	strings[14] = decodeString(decodeChars(""));
	strings[15] = decodeString(decodeChars(""));
	strings[16] = decodeString(decodeChars(""));
	strings[17] = decodeString(decodeChars(""));
	strings[18] = decodeString(decodeChars(""));
	strings[19] = decodeString(decodeChars(""));
	strings[20] = decodeString(decodeChars(""));
	strings[21] = decodeString(decodeChars(""));
	strings[22] = decodeString(decodeChars(""));
	strings[23] = decodeString(decodeChars(""));
	strings[24] = decodeString(decodeChars(""));
	strings[25] = decodeString(decodeChars(""));
	strings[26] = decodeString(decodeChars(""));
	strings[27] = decodeString(decodeChars(""));
}
private static char[] decodeChars(String s){
	char[] cs = s.toCharArray();
	if (cs.length < 2) {
		cs[0] = ((char) (cs[0] ^ 0x1e));
	}
	return cs;
}

private static String decodeString(char[] cs){
	int l;
	for (int i = 0; i < (l = cs.length); i++)
		cs[i] = ((char) (cs[i] ^ (i % 5 == 0 ? (char) 0x3f :
						i % 5 == 1 ? (char) 0x78 :
						i % 5 == 2 ? (char) 0xd :
						i % 5 == 3 ? (char) 0x3d : (char) 0x1E))); 
	return new String(cs).intern();
}
}
