package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JavaFileSystem;
import com.elrorio.inet.sftp.fsecure.FsecureClient;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.ssh.AdaptiveSessionRequest;
import com.elrorio.inet.ssh.SessionRequest;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.SshStandaloneConnector;
import com.elrorio.inet.ssh.StraightSessionRequest;
import com.elrorio.inet.ssh.SubsystemRequest;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SftpConfiguration class is used to configure the SFTP client.
 */
public class SftpConfiguration {

	private static final long DEFAULT_WINDOW_SIZE = 65312;

	private static final int DEFAULT_PACKET_SIZE = 32368;

	/**
	 * Use server's version number.
	 */
	public static final int USE_SERVER_VERSION = -1;

	/**
	 * Default SFTP version.
	 */
	private static final SshUint32 defaultClientVersion = new SshUint32(3);

	private SshConfiguration sshConfiguration = null;

	private Logger.Level loggerLevel = Logger.Level.OFF;
	private PrintStream loggerStream = System.out;

	private String workingDirectory = "";

	private JFileSystem fileSystem = JavaFileSystem.getInstance();

	private Map extensions = new HashMap();

	private long windowSize = DEFAULT_WINDOW_SIZE;
	private int packetSize = DEFAULT_PACKET_SIZE;

	private final Map clientVersions =
			Collections.synchronizedMap(new HashMap());
	private int targetClientVersion = USE_SERVER_VERSION;

	private boolean useAdaptiveConnection = false;

	private String serverCharset = stringTable[0];

	private boolean startSubsystemReplyNeeded = false;

	public SftpConfiguration(SshConfiguration sshConfiguration) {
		this.sshConfiguration = sshConfiguration;
		addClientVersion(0, FsecureClient.class);
		addClientVersion(1, SftpClient.class);
		addClientVersion(2, SftpClient2.class);
		addClientVersion(3, SftpClient3.class);
		addClientVersion(4, SftpClient4.class);
	}

	public SftpConfiguration() {
		this.sshConfiguration = new SshConfiguration();
		addClientVersion(0, FsecureClient.class);
		addClientVersion(1, SftpClient.class);
		addClientVersion(2, SftpClient2.class);
		addClientVersion(3, SftpClient3.class);
		addClientVersion(4, SftpClient4.class);
	}

	/**
	 * Returns the logger level.
	 */
	public Logger.Level getLoggerLevel() {
		return loggerLevel;
	}

	/**
	 * Sets the logger level.
	 */
	public void setLoggerLevel(Logger.Level logLevel) {
		sshConfiguration.setLoggerLevel(logLevel);
		loggerLevel = logLevel;
	}

	/**
	 * Returns the logger stream.
	 */
	public PrintStream getLoggerStream() {
		return loggerStream;
	}

	/**
	 * Sets the logger stream.
	 */
	public void setLoggerStream(PrintStream loggerStream) {
		sshConfiguration.setLoggerStream(loggerStream);
		this.loggerStream = loggerStream;
	}

	/**
	 * Creates a SFTP logger.
	 */
	public SftpLogger createLogger() {
		return new SftpLogger(loggerLevel, loggerStream);
	}

	/**
	 * Returns the SSH configuration used for the connection.
	 */
	public SshConfiguration getSshConfiguration() {
		return sshConfiguration;
	}

	/**
	 * Sets the SSH configuration used for the connection.
	 */
	public void setSshConfig(SshConfiguration sshConfiguration) {
		Assert.notNull(sshConfiguration);
		this.sshConfiguration = sshConfiguration;
	}

	/**
	 * Returns the SFTP working directory.
	 */
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	/**
	 * Sets the SFTP working directory.
	 */
	public void setWorkingDir(String workingDir) {
		Assert.notNull(workingDir);
		this.workingDirectory = workingDir;
	}

	/**
	 * Returns the FileSystem used for the SFTP client.
	 * <p>
	 * The default <code>JFileSystem</code> setting is
	 * <code>JavaFileSystem</code>.
	 */
	public JFileSystem getFileSystem() {
		return fileSystem;
	}

	/**
	 * Sets the FileSystem used for the SFTP client.
	 * <p>
	 * The default <code>JFileSystem</code> setting is
	 * <code>JavaFileSystem</code>.
	 */
	public void setFileSystem(JFileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	/**
	 * Returns a Map of supported extensions for the client.
	 */
	public Map getExtensions() {
		return new HashMap(extensions);
	}

	/**
	 * Sets the Map of supported extensions for the client.
	 */
	public void setExtensions(Map extensions) {
		Assert.notNull(extensions);
		this.extensions = new HashMap(extensions);
	}

	/**
	 * Returns the window size used in the initial
	 * connection setup.
	 */
	public long getWindowSize() {
		return windowSize;
	}

	/**
	 * Sets the window size used in the initial
	 * connection setup.
	 */
	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	/**
	 * Returns the packet size used in the initial connection setup.
	 */
	public int getPacketSize() {
		return packetSize;
	}

	/**
	 * Sets the packet size used in the initial connection setup.
	 */
	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	/**
	 * Adds a new supported client version.
	 *
	 * @param version     Version to support.
	 * @param clientClass Class implementation corresponding to version.
	 */
	public void addClientVersion(int version, Class clientClass) {
		Assert.notNull(clientClass);
		clientVersions.put(new SshUint32(version), clientClass);
	}

	/**
	 * Removes support for a particular client version.
	 */
	public void removeClientVersion(int version) {
		clientVersions.remove(new SshUint32(version));
	}

	/**
	 * Indicates if the client version is supported.
	 */
	public boolean containsClientVersion(int version) {
		return clientVersions.containsKey(new SshUint32(version));
	}

	/**
	 * Returns the state of the flag used to indicate the creation
	 * of an adaptive connection.
	 */
	public boolean getUseAdaptiveConnection() {
		return useAdaptiveConnection;
	}

	/**
	 * Indicate that the SFTP client should use an adaptive approach
	 * to connecting.
	 * <p>
	 * The default value is false.
	 */
	public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
		this.useAdaptiveConnection = useAdaptiveConnection;
	}

	/**
	 * Returns the character encoding used by the server.
	 */
	public String getServerCharset() {
		return serverCharset;
	}

	/**
	 * Sets the character encoding used by the server.
	 */
	public void setServerCharset(String serverCharset) {
		Assert.isValidString(serverCharset);
		this.serverCharset = serverCharset;
	}

	/**
	 * Indicates if a reply is required for an SSH
	 * START SUBSYSTEM request.
	 * <p>
	 * The default value is false.
	 */
	public boolean isStartSubsystemReplyNeeded() {
		return startSubsystemReplyNeeded;
	}

	/**
	 * Sets state of the SSH startSubsystem reply required flag.
	 * <p>
	 * The default value is false.
	 */
	public void setStartSubsystemReplyNeeded(boolean startSubsystemReplyNeeded) {
		this.startSubsystemReplyNeeded = startSubsystemReplyNeeded;
	}

	/**
	 * Creates the SftpClient to the server specified in
	 * connectionParameters with the user credentials.
	 */
	public synchronized SftpClient createClient(ConnectionParameters connectionParameters,
	                                            User user)
			throws SftpException {
		Connection connection = null;
		SessionRequest sessionRequest = useAdaptiveConnection
				? new AdaptiveSessionRequest(windowSize, packetSize)
				: new StraightSessionRequest(windowSize, packetSize);

		Connector connector = new SshStandaloneConnector(sshConfiguration,
				connectionParameters,
				user, new SubsystemRequest(sessionRequest, stringTable[1], startSubsystemReplyNeeded));

		try {
			connection = connector.openConnection();

			if (targetClientVersion != USE_SERVER_VERSION) {
				return createClientVersion(targetClientVersion, connection);
			}

			try {
				return createClientVersion(defaultClientVersion.intValue(), connection);
			} catch (BadVersionException e) {
				// retry on a new connection with the version the server reported
				connection.close();
				connection = connector.openConnection();
				return createClientVersion(e.getServerVersion(), connection);
			}
		} catch (AuthenticationException e) {
			if (connection != null) {
				connection.close();
			}

			throw new SftpAuthenticationException(connectionParameters.getHost(), user.getName());
		} catch (Exception e) {
			if (connection != null) {
				connection.close();
			}
			Exception exception = e instanceof SftpException ? ((SftpException) e).getException() : e;
			throw new SftpException(e.getMessage(), exception);
		}
	}

	/**
	 * Used internally by createClient().
	 *
	 * @param version Version of client to create.
	 * @param conn    Connection from server to create from.
	 * @return Created client.
	 */
	private SftpClient createClientVersion(int version, Connection conn)
			throws SftpException {
		SftpClient client = SftpClient.create((Class) clientVersions.get(new SshUint32(version)),
				conn,
				this);
		client.setCharset(serverCharset);
		return client;
	}

	/**
	 * Returns the target client version.
	 */
	public int getTargetClientVersion() {
		return targetClientVersion;
	}

	/**
	 * Sets the target client version, which must be a supported
	 * client version unless it is USE_SERVER_VERSION.
	 * <p>
	 * The default setting is
	 * SftpConfiguration.USE_SERVER_VERSION;
	 */
	public void setTargetClientVersion(int targetClientVersion) {
		if (targetClientVersion != USE_SERVER_VERSION) {
			Assert.isTrue(containsClientVersion(targetClientVersion),
					stringTable[2] + targetClientVersion);
		}

		this.targetClientVersion = targetClientVersion;
	}

	private static char[] stringToChars(String str) {
		final char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 0x32;
		}
		return res;
	}

	private static String decryptString(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 86;
					break;
				default:
					key = 50;
					break;
			}
			data[i] ^= key;
		}

		return new String(data).intern();
	}

	/**
	 * The SftpLogger extends the Logger class to add logging
	 * of SFTP-specific events.
	 */
	public static class SftpLogger
			extends Logger {
		/**
		 * Creates a SftpLogger at the level specified.
		 */
		public SftpLogger(Level level, PrintStream stream) {
			super(level, stream);
		}

		/**
		 * Creates a SftpLogger with the default level.
		 */
		public SftpLogger(PrintStream stream) {
			super(stream);
		}

		/**
		 * Logs a message saying that an SFTP session is
		 * beginning.
		 */
		public void started() {
			info(stringTable[3]);
		}

		/**
		 * Logs a message saying that an SFTP session has
		 * ended.
		 */
		public void closed() {
			info(stringTable[2]);
		}

		public void packetSent(SftpPacket packet) {
			if (getLevel().compareTo(Level.INFO) > 0) {
				return;
			}

			info(stringTable[1] + packet);
		}

		public void packetReceived(SftpPacket packet) {
			if (getLevel().compareTo(Level.INFO) > 0) {
				return;
			}

			info(stringTable[0] + packet);
		}

		@Override
		public void error(Throwable t) {
			error(stringTable[4], t);
		}

		private static char[] stringToChars(String str) {
			final char[] res = str.toCharArray();
			if (res.length < 2) {
				res[0] ^= 0x33;
			}
			return res;
		}

		private static String decryptString(char[] data) {
			for (int i = 0; i < data.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 117;
						break;
					case 1:
						key = 90;
						break;
					case 2:
						key = 71;
						break;
					case 3:
						key = 115;
						break;
					default:
						key = 51;
						break;
				}
				data[i] ^= key;
			}

			return new String(data).intern();
		}

		private static final String[] stringTable;

		static {
			stringTable = new String[5];

			stringTable[0] = decryptString(stringToChars(""));
			stringTable[1] = decryptString(stringToChars(""));
			stringTable[2] = decryptString(stringToChars(""));
			stringTable[3] = decryptString(stringToChars(""));
			stringTable[4] = decryptString(stringToChars(""));
		}
	}

	private static final String[] stringTable;

	static {
		stringTable = new String[3];

		stringTable[0] = decryptString(stringToChars(""));
		stringTable[1] = decryptString(stringToChars(""));
		stringTable[2] = decryptString(stringToChars(""));
	}
}
