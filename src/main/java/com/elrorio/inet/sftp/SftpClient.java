package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for SFTP clients.
 */
public class SftpClient
		implements JFileSystem {

	/**
	 * Classes extending SftpClient should provide a constructor
	 * matching these classes.
	 */
	private static final Class[] constructorParameterTypes =
			new Class[]{Connection.class, SftpConfiguration.class};

	/**
	 * The protocol version that the client wishes to use.
	 */
	public static final int VERSION = 1;

	/**
	 * Negotiated protocol version.
	 */
	protected int version = 0;

	/**
	 * The Connection object for the connection
	 * between the client and the server.
	 */
	protected Connection connection = null;

	/**
	 * The packet input stream.
	 */
	protected PacketReader reader = null;

	/**
	 * The packet output stream.
	 */
	protected PacketWriter writer = null;

	/**
	 * Table of non-standard extensions the server supports.
	 */
	protected Map serverExtensions =
			Collections.synchronizedMap(new HashMap());

	/**
	 * The character set to use to encode strings.
	 */
	private String charset = stringTable[6];

	/**
	 * Where to log abstracted events.
	 */
	protected final SftpConfiguration.SftpLogger logger;

	/**
	 * Creates the client of the given class over the given connection.
	 *
	 * @param clientClass Class of the client implementation.
	 * @param connection  The Connection object for the connection.
	 * @throws SftpException on error.
	 */
	public static SftpClient create(Class clientClass, Connection connection, SftpConfiguration configuration)
			throws SftpException {
		try {
			Object[] params = new Object[]{connection, configuration};
			Constructor constructor = clientClass.getConstructor(constructorParameterTypes);
			return (SftpClient) constructor.newInstance(params);
		} catch (InvocationTargetException e) {
			connection.close();

			Throwable target = e.getTargetException();
			if (target instanceof BadVersionException) {
				throw (BadVersionException) target;
			}

			throw new SftpException(e.getMessage(), e);
		} catch (Exception e) {
			connection.close();
			Exception exception = e instanceof SftpException ? ((SftpException) e).getException() : e;
			throw new SftpException(e.getMessage(), exception);
		}
	}

	public SftpClient(Connection connection, SftpConfiguration configuration)
			throws IOException {
		this(VERSION, connection, configuration);
		setupReader();
		initProtocol();
	}

	protected SftpClient(int version, Connection connection, SftpConfiguration configuration)
			throws IOException {
		Assert.notNull(connection);

		this.version = version;
		this.connection = connection;

		reader = new PacketReader(this.connection.getInputStream());
		writer = new PacketWriter(this.connection.getOutputStream());

		logger = configuration.createLogger();
		logger.started();
	}

	protected void setupReader() {
		registerPacket(105, SshFxpAttrs.class);
		registerPacket(103, SshFxpData.class);
		registerPacket(102, SshFxpHandle.class);
		registerPacket(104, SshFxpName.class);
		registerPacket(101, SshFxpStatus.class);
		registerPacket(2, SshFxpVersion.class);
	}

	public void registerPacket(int packetType, Class packetClass) {
		reader.registerPacket(packetType, packetClass);
	}

	public void unregisterPacket(int packetType) {
		reader.unregisterPacket(packetType);
	}

	public boolean knowsPacket(int packetType) {
		return reader.knowsPacket(packetType);
	}

	protected void initProtocol()
			throws SftpException {
		SshFxpInit init = new SshFxpInit(version);
		SftpPacket packet = sendRequest(init);

		if (!(packet instanceof SshFxpVersion)) {
			close();
			throw new RequestException(stringTable[1], init, packet);
		}

		SshFxpVersion version = (SshFxpVersion) packet;
		assertCompatibleVersion(version.getVersion());

		this.serverExtensions.putAll(version.getExtensions());
	}

	/**
	 * Compares 'version' to 'serverVersion'. If they are not equal,
	 * the connection is closed and a {@link BadVersionException}
	 * is thrown.
	 */
	protected void assertCompatibleVersion(int serverVersion) throws BadVersionException {
		if (version != serverVersion) {
			close();
			throw new BadVersionException(version, serverVersion);
		}
	}

	/**
	 * Ensures the connection is closed, if not already so.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (!isClosed()) {
			close();
		}

		super.finalize();
	}

	/**
	 * Closes the connection to the server. No more operations can be
	 * performed on the client after this call.
	 */
	public synchronized void close() {
		if (isClosed()) {
			return;
		}

		reader.close();
		writer.close();
		connection.close();

		logger.closed();
	}

	/**
	 * Indicates if the client connection to the server
	 * has been severed.
	 */
	public synchronized boolean isClosed() {
		return connection.isClosed();
	}

	/**
	 * Returns the version of the SFTP protocol used.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Returns the Connection object for the SFTP connection.
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Indicates if an extension is in the serverExtensions table.
	 *
	 * @param name Extension name as reported by the server.
	 */
	public boolean containsExtension(String name) {
		return serverExtensions.containsKey(name);
	}

	/**
	 * Returns the extension data for the specified extensions.
	 * If it doesn't exist, null is returned.
	 *
	 * @param name Extension name as reported by the server.
	 */
	public byte[] getExtension(String name) {
		return (byte[]) serverExtensions.get(name);
	}

	/**
	 * Returns the extension data as a string for the specified extension.
	 * If it doesn't exist, null is returned.
	 *
	 * @param name Extension name as reported by the server.
	 */
	public String getStringExtension(String name) {
		byte[] extension = getExtension(name);
		return extension != null ? new String(extension) : null;
	}

	/**
	 * Returns a file object for the fileName specified.
	 */
	public JFile getFile(String fileName) {
		Assert.notNull(fileName);
		return new SftpFile(fileName, this);
	}

	/**
	 * Returns a file object for the key fileName.
	 *
	 * @param fileName will be considered relative to
	 *                 <code>relativeFile</code> unless it is absolute.
	 */
	public JFile getFile(JFile relativeFile, String fileName) {
		Assert.notNull(relativeFile);
		Assert.notNull(fileName);
		Assert.isTrue(relativeFile instanceof SftpFile, stringTable[4]);
		return new SftpFile((SftpFile) relativeFile, fileName, this);
	}

	/**
	 * Returns a file object for the key fileName with the
	 * specified attributes.
	 *
	 * @param fileName will be considered relative to
	 *                 <code>relativeFile</code> unless it is absolute.
	 * @param attrs    File attributes.
	 */
	public JFile getFile(JFile relativeFile, String fileName, SftpFileAttributes attrs) {
		Assert.notNull(relativeFile);
		Assert.notNull(fileName);
		Assert.isTrue(relativeFile instanceof SftpFile, stringTable[4]);
		return new SftpFile((SftpFile) relativeFile, fileName, attrs, this);
	}

	/**
	 * Sends the specified command to the server, and waits
	 * for a response before returning it.
	 */
	public synchronized SftpPacket sendRequest(SftpPacket request)
			throws SftpException {
		Assert.notNull(request);

		sendPacket(request);
		return receivePacket();
	}

	/**
	 * Sends the command and verifies that the server responded
	 * with an SSH_FXP_STATUS status code of OK.
	 */
	protected synchronized void sendStatusRequest(SftpPacket command)
			throws SftpException {
		SftpPacket response = sendRequest(command);
		assertStatusOK(command, response);
	}

	/**
	 * Sends the packet to the server. The packet should contain
	 * an SFTP message. The Connection object for this connection
	 * is used to send the packet.
	 */
	protected void sendPacket(SftpPacket packet)
			throws SftpException {
		try {
			logger.packetSent(packet);
			writer.writePacket(packet, charset);
		} catch (Exception e) {
			logger.error(stringTable[5], e);
			throw e instanceof SftpException
					? (SftpException) e
					: new SftpException(e.getMessage(), e);
		}
	}

	/**
	 * Blocks until a packet is received.
	 *
	 * @return The incoming packet.
	 */
	protected SftpPacket receivePacket()
			throws SftpException {
		try {
			SftpPacket packet = reader.readPacket(charset);
			logger.packetReceived(packet);

			return packet;
		} catch (IOException e) {
			logger.error(stringTable[2], e);
			throw new SftpException(e.getMessage(), e);
		}
	}

	/**
	 * Request that the server open the file named fileName for
	 * access and return the file handle.
	 *
	 * @param fileName  File name to open.
	 * @param flags     Flags defined in {@link JFileOpenFlags}.
	 * @param perms     Default permissions to use when creating file.
	 * @param fileAttrs File attributes.
	 * @return Server-relative File handle.
	 */
	public byte[] open(String fileName, JFileOpenFlags flags, JAcl.Mask perms,
	                   SftpFileAttributes fileAttrs)
			throws SftpException {
		return open(new SshFxpOpen(fileName, flags, perms, fileAttrs));
	}

	/**
	 * Request that the server open a file for access and return
	 * the file handle.
	 *
	 * @param request A partially filled in open packet
	 *                request, used for client-specific open definitions.
	 * @return Server-relative File handle.
	 */
	protected byte[] open(SshFxpOpen request)
			throws SftpException {
		SftpPacket response = sendRequest(request);

		assertNoError(request, response);

		if (!(response instanceof SshFxpHandle)) {
			throw new RequestException(stringTable[1], request, response);
		}

		return ((SshFxpHandle) response).getHandle();
	}

	/**
	 * Ask the server to close a file or directory with the
	 * specified handle.
	 *
	 * @param handle Server-relative File handle.
	 */
	public void close(byte[] handle)
			throws SftpException {
		sendStatusRequest(new SshFxpClose(handle));
	}

	/**
	 * Returns a segment of a file starting at <code>start</code>
	 * for a length of <code>length</code> bytes.
	 *
	 * @param handle Server-relative File or directory handle.
	 * @param start  The offset to start reading from.
	 * @param length The number of bytes to read.
	 */
	public byte[] read(byte[] handle, long start, int length)
			throws SftpException {
		SshFxpRead request = new SshFxpRead(handle, start, length);
		SftpPacket response = sendRequest(request);

		if (response instanceof SshFxpStatus) {
			assertEofReached(request, response);
			return null;
		}

		if (!(response instanceof SshFxpData)) {
			throw new RequestException(stringTable[1], request, response);
		}

		return ((SshFxpData) response).getData();
	}

	/**
	 * Write data to the server file.
	 *
	 * @param handle Server-relative File or directory handle.
	 * @param offset The offset to begin writing to.
	 * @param data   The data to write.
	 */
	public void write(byte[] handle, long offset, byte[] data)
			throws SftpException {
		sendStatusRequest(new SshFxpWrite(handle, offset, data));
	}

	/**
	 * Delete file with the name specified.
	 *
	 * @param fileName Name of the file to delete.
	 */
	public void remove(String fileName)
			throws SftpException {
		try {
			sendStatusRequest(new SshFxpRemove(fileName));
		} catch (RequestException e) {
			throw SftpExceptionFactory.getException(e, fileName);
		}
	}

	/**
	 * Create directory with the name specified. The new directory
	 * will have the attributes specified.
	 *
	 * @param dirName Name of the directory to make.
	 * @param attrs   Attributes to set in directory.
	 */
	public void mkdir(String dirName, SftpFileAttributes attrs)
			throws SftpException {
		sendStatusRequest(new SshFxpMkdir(dirName, attrs));
	}

	/**
	 * Remove directory with the name specified. The directory
	 * name must be an empty directory.
	 *
	 * @param dirName Name of the directory to remove.
	 */
	public void rmdir(String dirName)
			throws SftpException {
		sendStatusRequest(new SshFxpRmdir(dirName));
	}

	/**
	 * Open a directory with the specified name and returns the
	 * server-relative file handle.
	 *
	 * @param dirName Name of directory to open.
	 * @return Server-relative File handle.
	 */
	public byte[] opendir(String dirName)
			throws SftpException {
		SshFxpOpendir request = new SshFxpOpendir(dirName);
		SftpPacket response = sendRequest(request);

		assertNoError(request, response);

		if (!(response instanceof SshFxpHandle)) {
			throw new RequestException(stringTable[1], request, response);
		}

		return ((SshFxpHandle) response).getHandle();
	}

	/**
	 * Returns an array of SFTP dir entries.
	 *
	 * @param dirHandle Server-relative File or directory handle.
	 * @return List of {@link SftpName} objects directory.
	 */
	public SftpName[] readdir(byte[] dirHandle)
			throws SftpException {
		SshFxpReaddir request = new SshFxpReaddir(dirHandle);
		SftpPacket response = sendRequest(request);

		if (response instanceof SshFxpStatus) {
			assertEofReached(request, response);
			return null;
		}

		if (!(response instanceof SshFxpName)) {
			throw new RequestException(stringTable[1], request, response);
		}

		return ((SshFxpName) response).getNames();
	}

	/**
	 * Returns the attributes of the file named fileName.
	 *
	 * @param fileName File name to stat.
	 */
	public SftpFileAttributes stat(String fileName)
			throws SftpException {
		SshFxpStat request = new SshFxpStat(fileName);
		return getStat(request);
	}

	/**
	 * Returns the attributes of the file named fileName.
	 *
	 * @param fileName File name to stat. Do not follow symlinks.
	 */
	public SftpFileAttributes lstat(String fileName)
			throws SftpException {
		SshFxpLstat request = new SshFxpLstat(fileName);
		return getStat(request);
	}

	/**
	 * Returns the attributes of the file handle.
	 *
	 * @param handle Server-relative File or directory handle.
	 */
	public SftpFileAttributes fstat(byte[] handle)
			throws SftpException {
		SshFxpFstat request = new SshFxpFstat(handle);
		return getStat(request);
	}

	protected SftpFileAttributes getStat(SftpPacket request)
			throws SftpException {
		SftpPacket response = sendRequest(request);

		assertNoError(request, response);

		if (!(response instanceof SshFxpAttrs)) {
			throw new RequestException(stringTable[1], request, response);
		}

		return ((SshFxpAttrs) response).getAttrs();
	}

	/**
	 * Set the attributes of the named file.
	 */
	public void setStat(String fileName, SftpFileAttributes attrs)
			throws SftpException {
		sendStatusRequest(new SshFxpSetstat(fileName, attrs));
	}

	/**
	 * Sets the attributes of an open file.
	 *
	 * @param handle Server-relative File or directory handle.
	 * @param attrs  File attributes.
	 */
	public void setFstat(byte[] handle, SftpFileAttributes attrs)
			throws SftpException {
		sendStatusRequest(new SshFxpFsetstat(handle, attrs));
	}

	/**
	 * Canonicalizes the pathName.
	 *
	 * @param fileName File name to canonicalize.
	 * @return The canonical path to fileName.
	 */
	public String realPath(String fileName)
			throws SftpException {
		SshFxpRealpath request = new SshFxpRealpath(fileName);
		SftpPacket response = sendRequest(request);

		assertNoError(request, response);

		if (!(response instanceof SshFxpName)) {
			throw new RequestException(stringTable[1], request, response);
		}

		SftpName[] names = ((SshFxpName) response).getNames();
		if (names.length == 0) {
			throw new SftpException(stringTable[0]);
		}

		return names[0].getFileName(charset);
	}

	/**
	 * Used internally to assert that the server didn't
	 * return a status packet with an error code.
	 *
	 * @param request  Request packet.
	 * @param response Response packet.
	 * @throws RequestException if an error is detected.
	 */
	protected void assertNoError(SftpPacket request, SftpPacket response)
			throws RequestException {
		if (response instanceof SshFxpStatus) {
			SshFxpStatus status = (SshFxpStatus) response;
			throw new RequestException(stringTable[3] + status.getCode(),
					request,
					response);
		}
	}

	/**
	 * Asserts that the server response is a status packet with
	 * result code of OK (0).
	 */
	protected void assertStatusOK(SftpPacket request, SftpPacket response)
			throws RequestException {
		if (!(response instanceof SshFxpStatus)) {
			throw new RequestException(stringTable[1], request, response);
		}

		SshFxpStatus status = (SshFxpStatus) response;
		int code = status.getCode();

		if (code != 0) {
			throw new RequestException(stringTable[3] + code, request, response);
		}
	}

	/**
	 * Asserts that the server response is a status packet with
	 * result code of EOF (1).
	 */
	protected void assertEofReached(SftpPacket request, SftpPacket response)
			throws RequestException {
		if (!(response instanceof SshFxpStatus)) {
			throw new RequestException(stringTable[1], request, response);
		}

		int code = ((SshFxpStatus) response).getCode();

		if (code != 1) {
			throw new RequestException(stringTable[3] + code, request, response);
		}
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		Assert.isValidString(charset);
		this.charset = charset;
	}

	private static char[] stringToChars(String str) {
		final char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 0x17;
		}
		return res;
	}

	private static String decryptString(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 69;
					break;
				default:
					key = 23;
					break;
			}
			data[i] ^= key;
		}

		return new String(data).intern();
	}

	private static final String[] stringTable;

	static {
		stringTable = new String[7];

		stringTable[0] = decryptString(stringToChars(""));
		stringTable[1] = decryptString(stringToChars(""));
		stringTable[2] = decryptString(stringToChars(""));
		stringTable[3] = decryptString(stringToChars(""));
		stringTable[4] = decryptString(stringToChars(""));
		stringTable[5] = decryptString(stringToChars(""));
		stringTable[6] = decryptString(stringToChars(""));
	}
}
