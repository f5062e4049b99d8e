/*
 * Client for a remote file service that sends requests over one message connection and moves file
 * data over a separate transfer session. connect opens the message connection, connects a transfer
 * session to that connection's local address, then applies session protection and obtains a
 * wrapper for transfer data. Metadata calls send one request and cast the reply. download, upload
 * and the two stream openers first ask the server for a transfer id. They then stack buffering,
 * optional compression and the protection wrapper around a stream and open the transfer under that
 * id. The session field alone decides whether the client counts as connected.
 */
package com.elrorio.inet;

import com.elrorio.util.BitRate;
import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.Time;
import com.elrorio.util.io.BlockBuffer;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncMessageConnectionImpl;
import com.elrorio.util.net.SyncRawConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>
 * FileTransferClient is an implementation of FileTransferClient2 interface.
 * </p><p>
 * The typical usage scenario is as follows:<br>
 * <ul>
 *  <li>create an instance of FileTransferClient
 *  <li>use the connect() method to establish connection
 *  <li>transfer files using upload() or download() method
 *  <li>the disconnect() method usage to break connection
 * </ul>
 * </p>
 *
 * @see FileTransferClient2
 */
public class FileTransferClient implements FileTransferClient2 {

    /**
     * Buffer size for the streams wrapped around caller streams in download and upload: 256 * 1024
     * = 262144 bytes.
     */
    private static final int BUFFER_SIZE = 256 * 1024;

    private final ConnectionFactory connectionFactory;
    private final DataCodec<Message2> codec;
    private final Settings sessionHandler;
    private final MessageWriter protectionHandler;
    private final Protectable<SyncMessageConnectionImpl<Message2>> sslProtector;
    private final KeyExchange2 keyExchanger;
    private final String host;
    private final int port;
    private final ConnectionSource sessionSource;
    private final RateLimiterFactory rateLimiterFactory;
    private final StreamTransformer streamTransformer;
    private final Logger logger;

    /**
     * Mutable settings read when a request is made. downloadRate and secure travel in every
     * download request. uploadRate and secure choose the upload throttle. descriptor is used on
     * the next connect.
     */
    private BitRate downloadRate;
    private BitRate uploadRate;
    private boolean secure;
    private ConnectionDescriptor descriptor;

    /**
     * Null whenever the client is not connected; isConnected, and therefore checkState, depend on
     * this field alone.
     */
    private LoggingMessageConnection session;
    /**
     * Created by initSession on each connect and closed by disconnect.
     */
    private SocketManager transferSession;
    /**
     * Obtained in applyProtection. It is always the layer nearest the transfer, so data passes
     * through it before any compression or buffering.
     */
    private StreamWrapper transferProtection;
    /**
     * The running transfer, kept so abort can stop it. download and upload reset it to null when
     * they finish.
     */
    private Session transfer;

    /**
     * Fills codec, key exchanger, session source, rate limiter factory and stream transformer from
     * ProtocolDefaults; the caller supplies everything else.
     */
    public static FileTransferClient create(ConnectionFactory connectionFactory,
                                            Settings sessionHandler,
                                            MessageWriter messageWriter,
                                            Protectable<SyncMessageConnectionImpl<Message2>> sslProtector,
                                            String host,
                                            int port,
                                            Logger logger,
                                            BitRate downloadRate,
                                            BitRate uploadRate,
                                            boolean secure,
                                            ConnectionDescriptor descriptor) {
        return new FileTransferClient(connectionFactory,
                                      ProtocolDefaults.defaultCodec,
                                      sessionHandler,
                                      messageWriter,
                                      sslProtector,
                                      ProtocolDefaults.defaultLoader,
                                      host,
                                      port,
                                      ProtocolDefaults.loader,
                                      ProtocolDefaults.transport,
                                      ProtocolDefaults.factory,
                                      logger,
                                      downloadRate,
                                      uploadRate,
                                      secure,
                                      descriptor);
    }

    /**
     * Every reference argument is checked with assertNotNull before it is stored, so a null fails
     * construction instead of failing later in connect or a transfer.
     */
    public FileTransferClient(ConnectionFactory connectionFactory,
                              DataCodec<Message2> codec,
                              Settings sessionHandler,
                              MessageWriter protectionHandler,
                              Protectable<SyncMessageConnectionImpl<Message2>> sslProtector,
                              KeyExchange2 keyExchanger,
                              String host,
                              int port,
                              ConnectionSource sessionSource,
                              RateLimiterFactory rateLimiterFactory,
                              StreamTransformer streamTransformer,
                              Logger logger,
                              BitRate downloadRate,
                              BitRate uploadRate,
                              boolean secure,
                              ConnectionDescriptor descriptor) {
        Parameters.assertNotNull(connectionFactory);
        this.connectionFactory = connectionFactory;

        Parameters.assertNotNull(codec);
        this.codec = codec;

        Parameters.assertNotNull(sessionHandler);
        this.sessionHandler = sessionHandler;

        Parameters.assertNotNull(protectionHandler);
        this.protectionHandler = protectionHandler;

        Parameters.assertNotNull(sslProtector);
        this.sslProtector = sslProtector;

        Parameters.assertNotNull(keyExchanger);
        this.keyExchanger = keyExchanger;

        Parameters.assertNotNull(host);
        this.host = host;

        Parameters.assertNotNull(port);
        this.port = port;

        Parameters.assertNotNull(sessionSource);
        this.sessionSource = sessionSource;

        Parameters.assertNotNull(rateLimiterFactory);
        this.rateLimiterFactory = rateLimiterFactory;

        Parameters.assertNotNull(streamTransformer);
        this.streamTransformer = streamTransformer;

        Parameters.assertNotNull(logger);
        this.logger = logger;

        Parameters.assertNotNull(downloadRate);
        this.downloadRate = downloadRate;

        Parameters.assertNotNull(uploadRate);
        this.uploadRate = uploadRate;

        this.secure = secure;

        Parameters.assertNotNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * The order is required: initSession reads the local address of the session that
     * openConnection creates, and applyProtection works on that same session. Any Throwable
     * triggers disconnect and is rethrown as an IOException. If openConnection failed before
     * session was set, disconnect does nothing.
     */
    public void connect() throws IOException {
        try {
            openConnection();
            initSession();
            applyProtection();
        } catch (Throwable e) {
            disconnect();
            throw IOTools.ioException(e);
        }
    }

    /**
     * Does nothing when no session exists, so a second call is harmless. Otherwise it sends the
     * ConnectionProcessor message while the connection is still open, closes the message
     * connection, stops any running transfer, closes the transfer session and finally clears
     * session.
     */
    public void disconnect() {
        if (isConnected()) {
            unregisterListener();
            closeSession();
            abort();
            closeTransferSession();
            clearSession();
        }
    }

    public boolean isConnected() {
        return session != null;
    }

    /**
     * The reply is cast to FileInfoMessage, so a reply of any other type raises ClassCastException
     * here.
     */
    public FileEntry2 getFileInfo(String path) throws IOException {
        checkState();
        return ((FileInfoMessage) session.exchange(new NamedStringRequest(path))).file;
    }

    public byte[] readFile(String path) throws IOException {
        checkState();
        return ((BinaryMessage) session.exchange(new NamedRequest(path))).payload;
    }

    /**
     * The reply to the NameRequest is ignored.
     */
    public void deleteFile(String path) throws IOException {
        checkState();
        session.exchange(new NameRequest(path));
    }

    /**
     * createPath travels in the ListRequest's recursive field.
     */
    public void makeDirectory(String path, boolean createPath) throws IOException {
        checkState();
        session.exchange(new ListRequest(path, createPath));
    }

    public void rename(String oldPath, String newPath) throws IOException {
        checkState();
        session.exchange(new NameValueMessage(oldPath, newPath));
    }

    public List<FileEntry2> listFiles(String path) throws IOException {
        checkState();
        // The list is returned straight from the MessageList reply.
        return ((MessageList) session.exchange(new StringValueMessage(path))).messages;
    }

    public String resolvePath(String path, String basePath) throws IOException {
        checkState();
        // Path and base path go in one ServiceRequest; the reply's value is returned as the
        // resolved path.
        return ((StringMessage) session.exchange(new ServiceRequest(path, basePath))).value;
    }

    /**
     * Incoming bytes pass through the protection wrapper, then the decompressor when compress is
     * set, then the 256 KiB buffer, and only then reach os. If requestDownload throws, the finally
     * block never runs because the request comes before the try.
     */
    public void download(String src, long offset, OutputStream os, boolean compress, TransferProgressListener listener) throws IOException {
        ValueMessage msg = requestDownload(src, offset, compress);
        try {
            OutputStream out = bufferOutput(os);
            OutputStream decryptor = compressOutput(out, compress);
            OutputStream input = unwrapOutputStream(decryptor);
            // The message connection's remote address is what gets handed to the transfer session.
            InetSocketAddress localAddress = session.getRemoteAddress().asSocketAddress();
            transfer = transferSession.openOutputWithId(msg.value, input, localAddress);
            transfer.start(new TransferProgressForwarder(listener));
        } finally {
            // Runs even when the transfer failed. It reads the next control message and passes it
            // to checkError, then drops the transfer reference.
            releaseInputBuffer();
            clearTransfer();
            System.gc();
        }
    }

    /**
     * Mirror of download. Data read from is passes through the 256 KiB buffer, then the compressor
     * when compress is set, then the protection wrapper. Each upload gets a fresh throttle built
     * from the current uploadRate.
     */
    public void upload(InputStream is, String dst, long offset, boolean compress, TransferProgressListener listener) throws IOException {
        CountMessage msg = requestUpload(dst, offset, compress);
        try {
            BufferedInputStream inputStream = bufferInput(is);
            InputStream decrypted = compressInput(inputStream, compress);
            InputStream output = unwrapInputStream(decrypted);
            InetSocketAddress localAddress = session.getRemoteAddress().asSocketAddress();
            TransferThrottle uploadLimiter = createTransferProtection();
            transfer = transferSession.openInputWithId(msg.value, output, localAddress, uploadLimiter);
            transfer.start(new TransferProgressForwarder(listener));
        } finally {
            releaseOutputBuffer();
            clearTransfer();
            System.gc();
        }
    }

    /**
     * Stops the running transfer if there is one and does nothing otherwise; it does not require a
     * connection.
     */
    public void abort() {
        if (transfer != null) {
            transfer.stop();
        }
    }

    /**
     * Sends the path and the position together in one NameLongMessage; the reply is ignored.
     */
    public void seek(String path, long position) throws IOException {
        checkState();
        session.exchange(new NameLongMessage(path, position));
    }

    /**
     * The transfer is opened but not started here. It writes into a BlockBuffer whose read side
     * backs the returned SessionInputStream, which also holds the transfer. The trailing control
     * message is read in this method only on failure, and the transfer field stays set on success.
     */
    public InputStream openInput(String path, long offset, boolean compress) throws IOException {
        ValueMessage msg = requestDownload(path, offset, compress);
        try {
            BlockBuffer bufferSource = new BlockBuffer();
            OutputStream bufferOutput = new BlockBuffer.BufferOutputStream(bufferSource);
            OutputStream decryptor = compressOutput(bufferOutput, compress);
            OutputStream input = unwrapOutputStream(decryptor);
            InetSocketAddress localAddress = session.getRemoteAddress().asSocketAddress();
            transfer = transferSession.openOutputWithId(msg.value, input, localAddress);
            InputStream bufferInput = new BlockBuffer.BufferInputStream(bufferSource);
            return new SessionInputStream(bufferInput, transfer);
        } catch (Throwable e) {
            releaseInputBuffer();
            throw IOTools.ioException(e);
        }
    }

    /**
     * The caller writes into a BlockBuffer, and the transfer reads it back through compression and
     * protection. The returned MonitoredOutputStream gets the transfer and a null third argument.
     * On failure, the next control message is read before the error is rethrown as an IOException.
     */
    public OutputStream openOutput(String path, long offset, boolean compress) throws IOException {
        CountMessage msg = requestUpload(path, offset, compress);
        try {
            BlockBuffer bufferTarget = new BlockBuffer();
            InputStream bufferInput = new BlockBuffer.BufferInputStream(bufferTarget);
            InputStream decrypted = compressInput(bufferInput, compress);
            InputStream input = unwrapInputStream(decrypted);
            InetSocketAddress localAddress = session.getRemoteAddress().asSocketAddress();
            TransferThrottle uploadLimiter = createTransferProtection();
            transfer = transferSession.openInputWithId(msg.value, input, localAddress, uploadLimiter);
            OutputStream bufferOutput = new BlockBuffer.BufferOutputStream(bufferTarget);
            return new MonitoredOutputStream(bufferOutput, transfer, null);
        } catch (Throwable e) {
            releaseOutputBuffer();
            throw IOTools.ioException(e);
        }
    }

    public ConnectionDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Takes effect on the next connect, where openConnection and initSession read it.
     */
    public void setDescriptor(ConnectionDescriptor descriptor) {
        Parameters.assertNotNull(descriptor);
        this.descriptor = descriptor;
    }

    public BitRate getDownloadRate() {
        return downloadRate;
    }

    /**
     * Read by requestDownload, so a change applies to the next download or openInput.
     */
    public void setDownloadRate(BitRate downloadRate) {
        Parameters.assertNotNull(downloadRate);
        this.downloadRate = downloadRate;
    }

    public BitRate getUploadRate() {
        return uploadRate;
    }

    /**
     * Read by createTransferProtection when the next upload or openOutput begins.
     */
    public void setUploadRate(BitRate uploadRate) {
        Parameters.assertNotNull(uploadRate);
        this.uploadRate = uploadRate;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Affects both the limiter chosen for uploads and the flag sent with download requests.
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Wraps the raw connection from the factory in a logging message connection that uses this
     * client's codec, sslProtector and logger.
     */
    private void openConnection() throws IOException {
        SyncRawConnection connection = connectionFactory.connect(descriptor);
        session = new LoggingMessageConnection(connection, codec, 2, sslProtector, logger);
    }

    /**
     * The timeout comes from the descriptor, interpreted as milliseconds. The transfer session
     * connects to the message connection's local address, so session must already exist.
     */
    private void initSession() throws IOException {
        transferSession = sessionSource.create();
        Time timeout = Time.millis(descriptor.getTimeout());
        transferSession.setTimeout(timeout);
        transferSession.connect(session.getLocalAddress().asSocketAddress());
    }

    /**
     * Lets the Settings object apply protectionHandler to the message connection. It then builds
     * the transfer-data wrapper from the key exchanger, host and port.
     */
    private void applyProtection() throws IOException {
        LoggingMessageConnection connection = session;
        sessionHandler.apply(connection, protectionHandler);
        transferProtection = sessionHandler.dataTransferProtection(connection, keyExchanger, host, port);
    }

    private BufferedInputStream bufferInput(InputStream is) {
        return new BufferedInputStream(is, BUFFER_SIZE);
    }

    private OutputStream bufferOutput(OutputStream os) {
        return new BufferedOutputStream(os, BUFFER_SIZE);
    }

    private InputStream unwrapInputStream(InputStream is) throws IOException {
        return transferProtection.wrapInputStream(is);
    }

    private OutputStream unwrapOutputStream(OutputStream os) throws IOException {
        return transferProtection.wrapOutputStream(os);
    }

    /**
     * When compress is false, the stream itself is returned and no transformer layer is added;
     * compressOutput behaves the same way.
     */
    private InputStream compressInput(InputStream in, boolean compress) throws IOException {
        return compress ? streamTransformer.wrapInput(in) : in;
    }

    private OutputStream compressOutput(OutputStream os, boolean compress) throws IOException {
        return compress ? streamTransformer.wrapOutput(os) : os;
    }

    /**
     * Must run before closeSession, since it writes to the message connection.
     */
    private void unregisterListener() {
        session.writeQuietly(new ConnectionProcessor());
    }

    private void closeSession() {
        session.close();
    }

    private void clearSession() {
        session = null;
    }

    private void clearTransfer() {
        transfer = null;
    }

    /**
     * secure selects the burst limiter and otherwise the plain limiter; both are sized by the
     * current uploadRate.
     */
    private TransferThrottle createTransferProtection() {
        return secure ?
               rateLimiterFactory.createBurstLimiter(uploadRate) :
               rateLimiterFactory.createLimiter(uploadRate);
    }

    /**
     * Guards against a connect in which openConnection set session but initSession failed before a
     * transfer session existed.
     */
    private void closeTransferSession() {
        if (transferSession != null) {
            transferSession.close();
        }
    }

    /**
     * The reply must be a ValueMessage; its value is the transfer id passed to openOutputWithId.
     */
    private ValueMessage requestDownload(String path, long offset, boolean compress) throws IOException {
        checkState();
        return (ValueMessage) session.exchange(new ThrottledRequest(path, offset, downloadRate, secure, compress));
    }

    /**
     * Unlike downloads, upload requests carry no rate and no secure flag; throttling is applied
     * locally through createTransferProtection.
     */
    private CountMessage requestUpload(String path, long offset, boolean compress) throws IOException {
        checkState();
        return (CountMessage) session.exchange(new HostMessage(path, offset, compress));
    }

    /**
     * Reads the next message on the control connection and passes it to checkError;
     * releaseOutputBuffer below does exactly the same.
     */
    private void releaseInputBuffer() throws IOException {
        Message2 endpoint = session.read();
        session.checkError(endpoint);
    }

    private void releaseOutputBuffer() throws IOException {
        Message2 endpoint = session.read();
        session.checkError(endpoint);
    }

    /**
     * Fails through assertStateValid with stateError whenever session is null.
     */
    private void checkState() {
        Parameters.assertStateValid(isConnected(), stateError);
    }

    /**
     * Computed once at class load by the XOR helpers below.
     */
    private static final String stateError = fromXorChars(toXorChars(""));

    // Decoding helpers for the encoded string constants
    private static char[] toXorChars(String s) {
        // Returns the characters of s and XORs the first one with 0x54 only when the array is
        // shorter than two.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5 (68, 105, 17, 73, 84), so
     * index 8 uses 73, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
