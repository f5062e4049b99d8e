/*
 * Serves a file-transfer protocol over message connections: createConnection wraps each raw
 * connection with MessageCodec2 and registers it with the file system, and process dispatches each
 * incoming message back into one of the handle, visit or on methods here. Per-connection state
 * lives in ConnectionAttributes: OPERATION_CONTEXT holds the FileSession, DATA_TRANSFER_PROTECTION
 * holds the stream wrapper used for transfers, and TRANSFER_OPERATION holds the running transfer.
 * A client must open a session before anything else and log in before any file operation;
 * switching protection on and setting up a cipher happen in between. Downloads and uploads run as
 * executor tasks over separate data channels opened by the SocketManager, and those tasks report
 * back through the complete and fail callbacks. Request handlers reply with a result message, an
 * empty acknowledgement or the name of an ErrorCode.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.AuthenticationException;
import com.elrorio.inet.vfs.PasswordResetRequiredException;
import com.elrorio.inet.vfs.SecureConnectionRequiredException;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.AsyncMessageConnectionImpl;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ServerProtocol;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements many handler and visitor interfaces so that each message type's handle call, made
 * from process, lands on the matching method of this one instance.
 */
public class FileServerProtocol implements ServerProtocol<Message2>, CountMessageHandler, EmptyMessageHandler, EmptyMessageVisitor, MessageHandler2, AsyncRequestHandler, ChannelListener, NameMessageHandler, RequestListener, AsyncMessageHandler, MessageHandler3, ConnectionListener, StringBooleanVisitor, MessageHandler, CommandVisitor, ConnectionHandler, StatusMessageVisitor {

	/**
	 * Told about every connection when it opens (createConnection) and when it closes (close).
	 */
	private final com.elrorio.inet.vfs.ConnectionListener fileSystem;
	private final com.elrorio.inet.vfs.FileAuthenticator authenticator;
	private final com.elrorio.inet.vfs.FileSystemProvider fileOperations;
	/**
	 * Switches a connection's channel protection on (DispatchMessage) or off (ResponseRequest).
	 */
	private final Protectable<AsyncMessageConnectionImpl<Message2>> connectionGuard;
	private final KeyExchange2 keyExchanger;
	private final SocketManager server;
	private final RateLimiterFactory cipherFactory;
	private final StreamTransformer compressor;
	/**
	 * When true, login demands a protected connection first, and protection may not be switched
	 * off again.
	 */
	private final boolean secured;
	/**
	 * Runs the transfer tasks and is also handed to every AsyncMessageConnectionImpl.
	 */
	private final ExecutorService executor;
	private final Logger logger;

	/**
	 * BUFFER_SIZE is 262144 bytes (256 KiB), the buffer size that bufferInput and bufferOutput
	 * give to every transfer stream.
	 */
	private static final String[] logMessages = {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))}; private static final int BUFFER_SIZE = 262144;


	public FileServerProtocol(com.elrorio.inet.vfs.ConnectionListener fileSystem, com.elrorio.inet.vfs.FileAuthenticator authenticator, com.elrorio.inet.vfs.FileSystemProvider fileOperations, Protectable<AsyncMessageConnectionImpl<Message2>> connectionGuard, KeyExchange2 keyExchanger, SocketManager server, RateLimiterFactory cipherFactory, StreamTransformer compressor, boolean secured, ExecutorService executor) {
		int count = counter;
		Parameters.assertNotNull(fileSystem);
		this.fileSystem = fileSystem;
		
		Parameters.assertNotNull(authenticator);
		this.authenticator = authenticator;
		
		Parameters.assertNotNull(fileOperations);
		this.fileOperations = fileOperations;
		
		Parameters.assertNotNull(connectionGuard);
		this.connectionGuard = connectionGuard;
		
		Parameters.assertNotNull(keyExchanger);
		this.keyExchanger = keyExchanger;
		
		Parameters.assertNotNull(server);
		this.server = server;
		
		Parameters.assertNotNull(cipherFactory);
		this.cipherFactory = cipherFactory;
		
		Parameters.assertNotNull(compressor);
		this.compressor = compressor;
		this.secured = secured;
		
		Parameters.assertNotNull(executor);
		this.executor = executor;
		this.logger = Logger.getLogger(logMessages[4]);
		// The static counter grows by one per constructed instance, and only while
		// AbstractEvent.countEnabled is set.
		if (AbstractEvent.countEnabled) {
			count++;
			counter = count;
		}
	}

	@Override
	public AsyncMessageConnection<Message2> createConnection(SyncRawConnection connection) throws ServerProtocol.OperationException {
		// If fileSystem.onOpen throws, the new connection object is dropped and the failure comes
		// back to the caller as an OperationException.
		try {
			AsyncMessageConnectionImpl impl = new AsyncMessageConnectionImpl<>(connection, MessageCodec2.create(), executor);
			fileSystem.onOpen(impl);
			return impl;
		} catch (com.elrorio.inet.vfs.ConnectionException e) {
			logOpened(connection);
			throw new ServerProtocol.OperationException(e);
		} catch (Throwable e) {
			logConnectionFailed(connection, e);
			throw new ServerProtocol.OperationException(e); }
	}

	@Override
	public void process(Message2 message, AsyncMessageConnection<Message2> connection) {
		logReceived(connection, message);
		
		// Double dispatch: the message calls back the handler method for its own type on this
		// instance. Handlers catch their own failures, so this catch only sees what escapes them,
		// such as a message that isn't an AbstractMessageHandler2; it drops the connection instead
		// of replying.
		try {
			((AbstractMessageHandler2)message).handle(this, connection);
		} catch (Throwable e) {
			logProcessingFailed(connection, message, e);
			close(connection); }
	}

	@Override
	public void onConnectionIdle(AsyncMessageConnection<Message2> connection) {
		// A running transfer keeps the control connection alive, because the client stays silent
		// on it while data moves over the separate channel.
		boolean transferring = isTransferring(connection);
		if (!transferring) close(connection);
	}

	@Override
	public void close(AsyncMessageConnection<Message2> connection) {
		// The isClosed check makes repeated calls harmless; send calls close when a write fails,
		// so close can be reached more than once.
		if (!connection.isClosed()) {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			// The login is released before the socket is closed and the file system is told; a
			// running transfer is cancelled last.
			if (session != null) closeSession(session);
			connection.close();
			fileSystem.onClose(connection);
			
			cancelTransfer(connection); }
	}

	@Override
	public void onServiceStarted(TransportAddress address) {
		try {
			server.connect(address.asSocketAddress());
		} catch (Throwable e) {
			logServiceStartFailed(address, e); }
	}

	@Override
	public void onServiceStopped() {
		server.close();
	}

	@Override
	public void handle(IntValueMessage message, AsyncMessageConnection<Message2> connection) {
		// Session handshake: a second attempt on the same connection fails with PROTOCOL_ERROR.
		// The reply of 2 goes out before the session exists, so if createSession then fails, the
		// client receives an error code after that reply.
		try {
			ensureNoSession(connection);
			send(new IntegerMessage(2), connection);
			createSession(connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handleMessage(ConnectionProcessor processor, AsyncMessageConnection<Message2> connection) {
		// This message type gets no reply; the connection is simply closed.
		close(connection);
	}

	@Override
	public void visit(DispatchMessage message, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			ensureNotSecured(session);
			
			sendAck(connection);
			
			connectionGuard.protect((AsyncMessageConnectionImpl)connection);
			
			// passiveMode is the flag that requireSecured and ensureSecured test to tell whether
			// protection is on.
			session.passiveMode = true;
			session.binaryMode = true;
			
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handle(ResponseRequest request, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			ensureSecured(session);
			
			if (secured) throw new ConnectionException2(null);
			
			sendAck(connection);
			
			connectionGuard.unprotect((AsyncMessageConnectionImpl)connection);
			
			session.passiveMode = false;
			session.binaryMode = false;
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handleRequest(PairStringMessage message, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireSecured(session);
			
			closeSession(session);
			
			authenticator.authenticate(session, message.first, message.second);
			
			sendAck(connection);
		} catch (SecureConnectionRequiredException e) {
			sendErrorCode(ErrorCode.SECURED_CONNECTION_REQUIRED, connection);
		} catch (PasswordResetRequiredException e) {
			sendErrorCode(ErrorCode.RESET_PASSWORD_REQUIRED, connection);
		} catch (AuthenticationException e) {
			sendErrorCode(ErrorCode.NOT_AUTHENTICATED, connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void onResponse(PayloadMessage message, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			BytePair pair = keyExchanger.createKeyPair();
			byte[] secret = keyExchanger.deriveSecret(pair, message.data, message.size);
			CipherWrapper cipher = new CipherWrapper(message.name, secret);
			ConnectionAttributes.DATA_TRANSFER_PROTECTION.set(connection, cipher);
			
			send(new BytesMessage(pair.first), connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handle(NamedStringRequest request, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			com.elrorio.inet.vfs.VirtualFile entry = fileOperations.getEntry(session, request.name);
			FileInfo file = entry.getFileInfo();
			FileEntry2 remoteFile = toRemoteFile(file);
			send(new FileInfoMessage(remoteFile), connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handle(NamedRequest request, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			// The whole file is read into memory and sent in one BinaryMessage, unlike the
			// streamed transfer in onMessage.
			byte[] data = fileOperations.readFile(session, request.name);
			send(new BinaryMessage(data), connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handle(StringValueMessage message, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			Collection<FileInfo> children = fileOperations.listDirectory(session, message.value);
			List<FileEntry2> details = toFileList(children);
			send(new MessageList(details), connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handle(NameRequest request, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			fileOperations.makeDirectory(session, request.name);
			sendAck(connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void onConnection(ServiceRequest request, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			com.elrorio.inet.vfs.VirtualFile file = fileOperations.createTemporaryFile(session, request.name, request.owner);
			String path = file.getPath();
			
			send(new StringMessage(path), connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void visit(ListRequest request, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			// request.recursive is passed straight to deleteEntry, which decides how a non-empty
			// directory is treated.
			fileOperations.deleteEntry(session, request.path, request.recursive);
			sendAck(connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void handleMessage(NameValueMessage message, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			fileOperations.renameFileTo(session, message.name, message.value);
			sendAck(connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void visit(NameLongMessage message, AsyncMessageConnection<Message2> connection) {
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			
			fileOperations.setModified(session, message.name, message.value);
			sendAck(connection);
		} catch (Throwable e) {
			handleError(e, connection); }
	}

	@Override
	public void onMessage(ThrottledRequest request, AsyncMessageConnection<Message2> connection) {
		InputStream input = null;
		
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			ensureNoTransfer(connection);
			
			com.elrorio.inet.vfs.VirtualFile file = fileOperations.getEntry(session, request.name);
			input = fileOperations.openInputStreamFor(session, file, request.delayMillis);
			
			BufferedInputStream bufferedInput = bufferInput(input);
			InputStream compressedInput = compressInput(bufferedInput, request.keepAlive);
			InputStream protectedInput = protectInput(compressedInput, connection);
			// input is moved to the outermost stream so the catch closes the whole chain. If a
			// wrapper fails to build, only the raw file stream is closed.
			input = protectedInput;
			
			InetSocketAddress remoteAddress = connection.getRemoteAddress().asSocketAddress();
			
			// allowSplit selects a burst limiter instead of a plain one; both are built from
			// request.rate.
			TransferThrottle throttle = request.allowSplit ? cipherFactory.createBurstLimiter(request.rate) : cipherFactory.createLimiter(request.rate);
			Session worker = server.openInput(protectedInput, remoteAddress, throttle);
			
			// The data channel's connection id is sent before the task is registered and
			// submitted, so the client can match the channel it is about to use.
			send(new ValueMessage(worker.getConnectionId()), connection);
			startDownload(connection, session, file, worker);
		} catch (Throwable e) {
			IOTools.close(input);
			handleError(e, connection); }
	}

	@Override
	public void visit(HostMessage message, AsyncMessageConnection<Message2> connection) {
		OutputStream output = null;
		
		try {
			com.elrorio.inet.vfs.FileSession session = (com.elrorio.inet.vfs.FileSession) ConnectionAttributes.OPERATION_CONTEXT.get(connection);
			
			requireSession(session);
			requireLoggedIn(session);
			ensureNoTransfer(connection);
			
			com.elrorio.inet.vfs.VirtualFile file = fileOperations.getEntry(session, message.host);
			output = fileOperations.openOutputStreamFor(session, file, message.timeout);
			
			OutputStream bufferedOutput = bufferOutput(output);
			OutputStream compressedOutput = compressOutput(bufferedOutput, message.secure);
			OutputStream protectedOutput = protectOutput(compressedOutput, connection);
			output = protectedOutput;
			
			InetSocketAddress remoteAddress = connection.getRemoteAddress().asSocketAddress();
			Session worker = server.openOutput(protectedOutput, remoteAddress);
			
			send(new CountMessage(worker.getConnectionId()), connection);
			startUpload(connection, session, file, worker);
		} catch (Throwable e) {
			IOTools.close(output);
			handleError(e, connection); }
	}

	private void handleError(Throwable e, AsyncMessageConnection<Message2> connection) {
		// Rethrowing lets the catch clauses sort the failure by type. The first match wins, so
		// more specific types must stay above IOException and Throwable. For example, a
		// SessionException raised by requireLoggedIn becomes NOT_AUTHENTICATED.
		logWarning(e);
		
		try {
			throw e;
		} catch (ConnectionException2 ex) {
			sendErrorCode(ErrorCode.SECURED_CONNECTION_REQUIRED, connection);
		} catch (RequestException2 ex) {
			sendErrorCode(ErrorCode.PROTOCOL_ERROR, connection);
		} catch (SessionException ex) {
			sendErrorCode(ErrorCode.NOT_AUTHENTICATED, connection);
		} catch (com.elrorio.inet.vfs.InvalidPathException ex) {
			sendErrorCode(ErrorCode.INVALID_PATH, connection);
		} catch (com.elrorio.inet.vfs.VfsOperationException ex) {
			sendErrorCode(ErrorCode.NO_PERMISSIONS, connection);
		} catch (IOException ex) {
			sendErrorCode(ErrorCode.IO_ERROR, connection);
		} catch (Throwable ex) {
			sendErrorCode(ErrorCode.INTERNAL_ERROR, connection); }
	}

	private void sendAck(AsyncMessageConnection<Message2> connection) {
		send(new MarkerMessage(), connection);
	}

	private void sendErrorCode(ErrorCode errorCode, AsyncMessageConnection<Message2> connection) {
		// The enum constant's name is what travels on the wire, so renaming an ErrorCode constant
		// changes the protocol.
		send(new StringMessage2(errorCode.name()), connection);
	}

	private void send(Message2 message, AsyncMessageConnection<Message2> connection) {
		// Failures never propagate: a failed write logs the error and closes the connection, and
		// the calling handler carries on with its remaining steps.
		try {
			logSent(connection, message);
			connection.write(message);
		} catch (Exception e) {
			logFailure(e);
			close(connection); }
	}

	private void ensureNoSession(AsyncMessageConnection<Message2> connection) throws RequestException2 {
		if (ConnectionAttributes.OPERATION_CONTEXT.get(connection) != null) throw new RequestException2(null);
	}

	private void createSession(AsyncMessageConnection<Message2> connection) throws Exception {
		// The fresh StreamWrapper2 is the protection every transfer uses until onResponse stores a
		// CipherWrapper.
		com.elrorio.inet.vfs.FileSession session = fileOperations.connect(connection.getLocalAddress(), connection.getRemoteAddress());
		ConnectionAttributes.OPERATION_CONTEXT.set(connection, session);
		
		ConnectionAttributes.DATA_TRANSFER_PROTECTION.set(connection, new StreamWrapper2());
	}

	private void requireSession(com.elrorio.inet.vfs.FileSession session) throws RequestException2 {
		if (session == null) throw new RequestException2(null);
	}

	private void requireSecured(com.elrorio.inet.vfs.FileSession session) throws ConnectionException2 {
		// Only enforced on a server built with secured true; otherwise login is allowed on an
		// unprotected connection.
		if (secured && !session.passiveMode) throw new ConnectionException2(null);
	}

	private void ensureNotSecured(com.elrorio.inet.vfs.FileSession session) throws RequestException2 {
		if (session.passiveMode) throw new RequestException2(null);
	}

	private void ensureSecured(com.elrorio.inet.vfs.FileSession session) throws RequestException2 {
		if (!session.passiveMode) throw new RequestException2(null);
	}

	private void requireLoggedIn(com.elrorio.inet.vfs.FileSession session) throws SessionException {
		// A session without an account has not logged in, and this maps to NOT_AUTHENTICATED.
		if (session.account == null) throw new SessionException(null);
	}

	private void ensureNoTransfer(AsyncMessageConnection<Message2> connection) throws RequestException2 {
		if (isTransferring(connection)) throw new RequestException2(null);
	}

	private void closeSession(com.elrorio.inet.vfs.FileSession session) {
		// The authenticator is released only for a logged-in session, while resetSession runs in
		// every case.
		if (session.account != null) authenticator.release(session);
		session.resetSession();
	}

	private boolean isTransferring(AsyncMessageConnection<Message2> connection) {
		// Set by startDownload and startUpload and cleared by the complete and fail callbacks, so
		// it is non-null exactly while a transfer task owns the connection.
		return ConnectionAttributes.TRANSFER_OPERATION.get(connection) != null;
	}

	private List<FileEntry2> toFileList(Collection<FileInfo> files) throws Exception {
		// Builds a linked list of FileEntry2 from toRemoteFile results, in the collection's
		// iteration order.
		int count = counter;
		List<FileEntry2> details = CollectionTools.newLinkedList();
		for(FileInfo file : files) {
			FileEntry2 remoteFile = toRemoteFile(file);
			details.add(remoteFile);
			if (count != 0) break; }
		return details;
	}

	private FileEntry2 toRemoteFile(FileInfo file) {
		return new FileEntry2(
				file.getName(),
				(file.getType() == 'd') ? FileType.DIRECTORY : FileType.FILE, 
				file.isReadable(), 
				file.isWritable(), 
				file.getLength(), 
				file.getModificationTime());
	}

	private void cancelTransfer(AsyncMessageConnection<Message2> connection) {
		// Whatever startDownload or startUpload stored is cast to Worker and cancelled. With no
		// transfer, nothing happens.
		Worker operation = (Worker) ConnectionAttributes.TRANSFER_OPERATION.get(connection);
		if (operation != null) operation.cancel();
	}

	private BufferedInputStream bufferInput(InputStream input) {
		return new BufferedInputStream(input, BUFFER_SIZE);
	}

	private OutputStream bufferOutput(OutputStream output) {
		return new BufferedOutputStream(output, BUFFER_SIZE);
	}

	private InputStream protectInput(InputStream input, AsyncMessageConnection<Message2> connection) throws IOException {
		StreamWrapper protection = (StreamWrapper) ConnectionAttributes.DATA_TRANSFER_PROTECTION.get(connection);
		InputStream protectedInput = protection.wrapInputStream(input);
		return protectedInput;
	}

	private OutputStream protectOutput(OutputStream output, AsyncMessageConnection<Message2> connection) throws IOException {
		StreamWrapper protection = (StreamWrapper) ConnectionAttributes.DATA_TRANSFER_PROTECTION.get(connection);
		OutputStream protectedOutput = protection.wrapOutputStream(output);
		return protectedOutput;
	}

	private InputStream compressInput(InputStream input, boolean compress) throws IOException {
		return compress ? compressor.wrapInput(input) : input;
	}

	private OutputStream compressOutput(OutputStream output, boolean compress) throws IOException {
		return compress ? compressor.wrapOutput(output) : output;
	}

	private void startDownload(AsyncMessageConnection<Message2> connection, com.elrorio.inet.vfs.FileSession session, com.elrorio.inet.vfs.VirtualFile file, Session worker) {
		// The task is stored before it is submitted, so isTransferring already reports true when
		// the task starts running.
		ConnectionWorker operation = new ConnectionWorker(this, connection, session, file, worker);
		ConnectionAttributes.TRANSFER_OPERATION.set(connection, operation);
		executor.submit(operation);
	}

	private void startUpload(AsyncMessageConnection<Message2> connection, com.elrorio.inet.vfs.FileSession session, com.elrorio.inet.vfs.VirtualFile file, Session worker) {
		ConnectionTask2 operation = new ConnectionTask2(this, connection, session, file, worker);
		ConnectionAttributes.TRANSFER_OPERATION.set(connection, operation);
		executor.submit(operation);
	}

	/**
	 * Called by the download task. The attribute is cleared before the acknowledgement goes out,
	 * so a client reacting to the reply can start the next transfer, and idle closing applies
	 * again.
	 */
	final void completeDownload(AsyncMessageConnection<Message2> connection, com.elrorio.inet.vfs.FileSession session, com.elrorio.inet.vfs.VirtualFile file, long bytes) {
		fileOperations.recordDownload(session, file, bytes);
		
		ConnectionAttributes.TRANSFER_OPERATION.clear(connection);
		sendAck(connection);
	}

	/**
	 * The task's exception goes through handleError, so the client receives the matching ErrorCode
	 * name instead of an acknowledgement.
	 */
	final void failDownload(AsyncMessageConnection<Message2> connection, com.elrorio.inet.vfs.FileSession session, com.elrorio.inet.vfs.VirtualFile file, long bytes, Throwable e) {
		fileOperations.recordDownloadFailed(session, file, bytes);
		
		ConnectionAttributes.TRANSFER_OPERATION.clear(connection);
		handleError(e, connection);
	}

	final void completeUpload(AsyncMessageConnection<Message2> connection, com.elrorio.inet.vfs.FileSession session, com.elrorio.inet.vfs.VirtualFile file, long bytes) {
		fileOperations.recordUpload(session, file, bytes);
		
		ConnectionAttributes.TRANSFER_OPERATION.clear(connection);
		sendAck(connection);
	}

	final void failUpload(AsyncMessageConnection<Message2> connection, com.elrorio.inet.vfs.FileSession session, com.elrorio.inet.vfs.VirtualFile file, long bytes, Throwable e) {
		fileOperations.recordUploadFailed(session, file, bytes);
		
		ConnectionAttributes.TRANSFER_OPERATION.clear(connection);
		handleError(e, connection);
	}

	private void logOpened(Connection channel) {
		// Each log helper checks isLoggable first so that String.format isn't run for levels that
		// are switched off.
		if (this.logger.isLoggable(Level.FINE)) {
			this.logger.log(Level.FINE, String.format(logMessages[8], channel.getRemoteAddress(), channel.getLocalAddress())); }
	}

	private void logConnectionFailed(Connection channel, Throwable failure) {
		if (this.logger.isLoggable(Level.WARNING)) {
			this.logger.log(Level.WARNING, String.format(logMessages[3], channel.getLocalAddress(), channel.getRemoteAddress()), failure); }
	}

	private void logServiceStartFailed(TransportAddress address, Throwable failure) {
		if (this.logger.isLoggable(Level.WARNING)) {
			this.logger.log(Level.WARNING, String.format(logMessages[5], address), failure); }
	}

	private void logReceived(Connection channel, Message2 message) {
		if (this.logger.isLoggable(Level.FINER)) {
			this.logger.log(Level.FINER, String.format(logMessages[6], channel.getLocalAddress(), channel.getRemoteAddress(), message)); }
	}

	private void logProcessingFailed(Connection channel, Message2 message, Throwable failure) {
		if (this.logger.isLoggable(Level.WARNING)) {
			this.logger.log(Level.WARNING, String.format(logMessages[7], channel.getLocalAddress(), channel.getRemoteAddress(), message), failure); }
	}

	private void logSent(Connection channel, Message2 message) {
		if (this.logger.isLoggable(Level.FINER)) {
			this.logger.log(Level.FINER, String.format(logMessages[2], channel.getLocalAddress(), channel.getRemoteAddress(), message)); }
	}

	private void logFailure(Throwable failure) {
		if (this.logger.isLoggable(Level.WARNING)) {
			this.logger.log(Level.WARNING, logMessages[0], failure); }
	}

	private void logWarning(Throwable failure) {
		if (this.logger.isLoggable(Level.WARNING)) {
			this.logger.log(Level.WARNING, logMessages[1], failure); }
	}
	/**
	 * Public and static, shared by all instances; the constructor increments it and toFileList
	 * reads it.
	 */
	public static int counter;
	// Decodes the XOR-encoded string constants
	private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 'N';
    }
    return chars;
  }
	private static String xorString(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= (char) ("&<34N".charAt(i % 5));
		}
		return new String(chars).intern();
	}
}
