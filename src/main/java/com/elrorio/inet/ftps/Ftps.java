package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.AS400Parser;
import com.elrorio.inet.ftp.CRCComputer;
import com.elrorio.inet.ftp.FeatRequest;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftp.MLSTRequest;
import com.elrorio.inet.ftp.NTParser;
import com.elrorio.inet.ftp.UnixParser;
import com.elrorio.inet.ftp.VMSParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * FTPS client. An instance of this class opens a session with a remote server,
 * transfers files in both directions and issues FTP commands. It also owns the
 * control connection, on which the TLS/SSL negotiation takes place.
 */
public class Ftps {

    private static final MatcherFactory matcherFactory = new JDKMatcherFactory();

    // Security variables
    protected ContextFactory ctxFactory = new ContextFactory();
    protected String encodingDisk = null;
    protected String encodingWire = null;
    protected String portAddress = null;

    private ConnectionStrategy connectionStrategy = AUTH_TLS;
    private File localDir = null;
    private FtpFileParser fileParser = null;
    private FtpsClient client = null; // control connection
    private LinkedList listeners = new LinkedList();
    protected FtpsCertificateVerifier certificateListener = null;
    private Logger logger = new Logger(Logger.Level.OFF, System.out);
    private SSLContext sslContext = null;
    private String characterEncoding = strings[28];
    private String hostname = null;
    private String password = null;
    private String account = null;
    private String currentDir;
    private String username = null;
    private TransferMode transferMode = new BinaryMode();
    private String[] enabledCiphers;
    private volatile boolean interruptFlag = false;
    private boolean passive = true;
    private boolean shutdownCCC = true;

    private int blockTransferSize = 8192;
    private int dataPort = 0;
    private int dataPortEnd = 0;
    private int dataPortStart = 0;
    private int linger = 0;
    private int representationType;
    private int port = 21;
    private int timeout = 30 * 1000; // 30 seconds
    private boolean errorOnSizeCommand = false;
    private boolean compression = false;
    private boolean compressionActive = false;
    private DeflaterOutputStream deflaterStream = null;
    private InflaterInputStream inflaterStream = null;

    /** The default proxy port. */
    private static final int DEFAULT_PROXY_PORT = 1080;

    /** The default proxy type. */
    private static final String DEFAULT_PROXY_TYPE = decodeString(decodeChars(""));

    /** The proxy username. */
    protected String proxyUsername = null;

    /** The proxy password. */
    protected String proxyPassword = null;

    /** The proxy hostname. */
    protected String proxyHostname = null;

    /** The proxy port. */
    protected int proxyPort = DEFAULT_PROXY_PORT;

    /** The proxy type. */
    protected String proxyType = DEFAULT_PROXY_TYPE;

    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;
    private Vector features = null;   // vector containing server features
    private boolean serverFeaturesCommandSuccessful;
    private boolean useEPSV = false;
    private boolean useEPRT = false;
    private boolean autoDetectIpv6 = true;
    private boolean preserveUploadTimestamp = false;
    private boolean preserveDownloadTimestamp = false;
    private TimeZone timezone  = TimeZone.getTimeZone(strings[27]);
    /** The local file of the transfer in progress, reported in progress events. */
    private File currentLocalFile = null;

    /**
     * The auto-detection mode switches the representation type before the transfer depending on the file type.
     */
    public static final int AUTO = 0;
    /** The ascii transfer mode. */
    public static final int ASCII = 1;
    /** The binary mode sends the bytes as they are. */
    public static final int BINARY = 2;

    /** A constant representing the current directory. */
    public static final String CURRENT_DIR = "";
    /** A constant representing the up directory. */
    public static final String UP_DIR = decodeString(decodeChars(""));

    /** Texts used by this class. */
    private static final String[] strings;

    static {
        final String[] ss = new String[48];
        ss[0] = decodeString(decodeChars(""));
        ss[1] = decodeString(decodeChars(""));
        ss[2] = decodeString(decodeChars(""));
        ss[3] = decodeString(decodeChars(""));
        ss[4] = decodeString(decodeChars(""));
        ss[5] = decodeString(decodeChars(""));
        ss[6] = decodeString(decodeChars(""));
        ss[7] = decodeString(decodeChars(""));
        ss[8] = decodeString(decodeChars(""));
        ss[9] = decodeString(decodeChars(""));
        ss[10] = decodeString(decodeChars(""));
        ss[11] = decodeString(decodeChars(""));
        ss[12] = decodeString(decodeChars(""));
        ss[13] = decodeString(decodeChars(""));
        ss[14] = decodeString(decodeChars(""));
        ss[15] = decodeString(decodeChars(""));
        ss[16] = decodeString(decodeChars(""));
        ss[17] = decodeString(decodeChars(""));
        ss[18] = decodeString(decodeChars(""));
        ss[19] = decodeString(decodeChars(""));
        ss[20] = decodeString(decodeChars(""));
        ss[21] = decodeString(decodeChars(""));
        ss[22] = decodeString(decodeChars(""));
        ss[23] = decodeString(decodeChars(""));
        ss[24] = decodeString(decodeChars(""));
        ss[25] = decodeString(decodeChars(""));
        ss[26] = decodeString(decodeChars(""));
        ss[27] = decodeString(decodeChars(""));
        ss[28] = decodeString(decodeChars(""));
        ss[29] = decodeString(decodeChars(""));
        ss[30] = decodeString(decodeChars(""));
        ss[31] = decodeString(decodeChars(""));
        ss[32] = decodeString(decodeChars(""));
        ss[33] = decodeString(decodeChars(""));
        ss[34] = decodeString(decodeChars(""));
        ss[35] = decodeString(decodeChars(""));
        ss[36] = decodeString(decodeChars(""));
        ss[37] = decodeString(decodeChars(""));
        ss[38] = decodeString(decodeChars(""));
        ss[39] = decodeString(decodeChars(""));
        ss[40] = decodeString(decodeChars(""));
        ss[41] = decodeString(decodeChars(""));
        ss[42] = decodeString(decodeChars(""));
        ss[43] = decodeString(decodeChars(""));
        ss[44] = decodeString(decodeChars(""));
        ss[45] = decodeString(decodeChars(""));
        ss[46] = decodeString(decodeChars(""));
        ss[47] = decodeString(decodeChars(""));
        strings = ss;
    }

    /**
     * Implicit SSL connection strategy: the control connection is protected from the start.
     */
    public static final ConnectionStrategy IMPLICIT_SSL = new ImplicitSslStrategy();

    /**
     * Explicit TLS connection strategy. This is the default strategy.
     */
    public static final ConnectionStrategy AUTH_TLS = new AuthTlsStrategy();

    /**
     * Explicit SSL connection strategy.
     */
    public static final ConnectionStrategy AUTH_SSL = new AuthSslStrategy();

    /** The default block transfer size. */
    private static final int DEFAULT_BLOCK_SIZE = 8192;

    /** The parser used for MLSD listings. */
    private static final FtpFileParser DEFAULT_PARSER = new MLSDParser();

    Vector downloadThreads = new Vector();
    /** Binds a file name to the download item that transfers it. */
    private HashMap<String, FtpsDownloadItem> downloadItemsByFile = new HashMap<>();

    private Vector uploadThreads = new Vector();
    /** Binds a file name to the upload item that transfers it. */
    private HashMap<String, FtpsUploadItem> uploadItemsByFile = new HashMap<>();

    /**
     * Creates an instance without any connection settings. A call to the
     * 'connect()' method is required to connect to an FTP server.
     */
    public Ftps() {
        this("", "", "");
    }

    /**
     * Creates an instance with remote hostname, username and password specified.
     *
     * @param hostname the remote ftp host to connect to
     * @param username the username for authentication
     * @param password the password for authentication
     */
    public Ftps(final String hostname, final String username, final String password) {
        this(hostname, username, password, 21);
    }

    /**
     * Creates an instance with remote hostname, username, password and account specified.
     *
     * @param hostname the remote ftp host to connect to
     * @param username the username for authentication
     * @param password the password for authentication
     * @param account the account
     */
    public Ftps(final String hostname, final String username, final String password, final String account) {
        this(hostname, username, password, 21);
        setAccount(account);
    }

    /**
     * Creates an instance with remote hostname, username, password, and port specified.
     *
     * @param hostname the remote ftp host to connect to.
     * @param username User account to log in with.
     * @param password Password for the account.
     * @param port The server port for the remote FTP host.
     */
    public Ftps(final String hostname, final String username, final String password, final int port) {
        this(hostname, port, username, password, new File(""));
    }

    /**
     * Creates an instance with remote hostname, username, password, and local directory specified.
     *
     * @param hostname the remote ftp host to connect to.
     * @param username User account to log in with.
     * @param password Password for the account.
     * @param localDir The local directory to transfer or receive files on.
     */
    public Ftps(final String hostname, final String username, final String password, final File localDir) {
        this(hostname, 21, username, password, localDir);
    }

    private Ftps(final String hostname, final int port, final String username, final String password, final File localDir) {
        final LicenseChecker checker = new LicenseChecker();
        if (!checker.checkLicense()) {
            throw new RuntimeException(checker.getMessage());
        }

        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
        this.localDir = localDir;

        logger.setShowTimestamp(false);
        logger.setShowLevel(false);
    }

    /**
     * Sets the timezone used for timestamps.
     *
     * @param timezone a <code>TimeZone</code> object for that client
     */
    public synchronized void setTimezone(final TimeZone timezone) {
        this.timezone = timezone;
    }

    /**
     * Gets the timezone used for timestamps.
     *
     * @return timezone a <code>TimeZone</code> object for that client
     */
    public synchronized TimeZone getTimeZone() {
        return timezone;
    }

    /**
     * Sets the preserve download timestamp. This setting preserves the timestamp of the file that is downloaded.
     * If preserve download timestamp is set to false, then the downloaded file has the current date.
     * <BR>
     * The default value is false
     *
     * @param preserveDownloadTimestamp true to preserve the timestamp, false otherwise
     */
    public synchronized void setPreserveDownloadTimestamp(final boolean preserveDownloadTimestamp) {
        this.preserveDownloadTimestamp = preserveDownloadTimestamp;
    }

    /**
     * @return true if set to preserve the download timestamp, otherwise false
     */
    public synchronized boolean getPreserveDownloadTimestamp() {
        return preserveDownloadTimestamp;
    }

    /**
     * @return true if set to preserve the upload timestamp, otherwise false
     */
    public synchronized boolean getPreserveUploadTimestamp() {
        return preserveUploadTimestamp;
    }

    /**
     * Sets the preserve timestamp. This setting preserves the timestamp for the file that is uploaded.
     * If this setting is set to true, the class attempts to set the same file date on the server.
     * <BR>
     * If the operation is not supported by the server, a message is sent to the debug stream.
     * <BR>
     * The default value is false
     *
     * @param preserveUploadTimestamp true to preserve the timestamp on the server, false otherwise
     */
    public synchronized void setPreserveUploadTimestamp(final boolean preserveUploadTimestamp) {
        this.preserveUploadTimestamp = preserveUploadTimestamp;
    }

    /**
     * Sets proxy authentication credentials.
     *
     * @param proxyUsername the proxy authentication username
     * @param proxyPassword the proxy authentication password
     */
    public synchronized void setProxyAuthentication(final String proxyUsername, final String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public synchronized void setAutoDetectIpv6(final boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
        if (client != null) {
            client.setAutoDetectIpv6(autoDetectIpv6);
        }
    }

    public synchronized boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    /**
     * Retrieves the proxy username.
     *
     * @return Proxy username
     */
    public synchronized String getProxyUsername() {
        return proxyUsername;
    }

    /**
     * Retrieves the proxy password.
     *
     * @return Proxy password
     */
    public synchronized String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Retrieves the proxy hostname.
     *
     * @return Proxy hostname
     */
    public synchronized String getProxyHostname() {
        return proxyHostname;
    }

    /**
     * Retrieves the proxy port.
     *
     * @return Proxy port
     */
    public synchronized int getProxyPort() {
        return proxyPort;
    }

    /**
     * Sets the proxy host.
     *
     * @param proxyHostname the proxy hostname.
     * @param proxyPort the proxy port.
     */
    public synchronized void setProxyHost(final String proxyHostname, final int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the proxy type.
     *
     * @param proxyType the proxy type.
     */
    public synchronized void setProxyType(final String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Retrieves the proxy type.
     *
     * @return Proxy type
     */
    public synchronized String getProxyType() {
        return proxyType;
    }

    /**
     * Clears all proxy settings.
     */
    public synchronized void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Sets the transfer mode to ASCII. Line separators are converted while transferring.
     * <BR>
     * The default value is BINARY.
     *
     * @exception FtpException If an error occurs while trying to set the transfer
     *    mode to ASCII on the remote host.
     *
     * @see #setBinary()
     */
    public synchronized void setAscii() throws FtpException {
        setRepresentation(ASCII);
        this.transferMode = new TextMode();
    }

    /**
     * If <code>true</code> the mode is chosen per transfer based on the file type.<BR/>
     * If <code>false</code> sets the transfer mode to BINARY.
     *
     * @param auto Automatically detects if file ascii or binary and switches respectively.
     * @throws FtpException if an error occurs while trying to set the transfer mode remote host.
     * @see #setBinary()
     */
    public synchronized void setAuto(final boolean auto) throws FtpException {
        if (auto) {
            transferMode = new AutoMode();
        } else {
            setBinary();
        }
    }

    /**
     * Sets the transfer mode to BINARY. When files are transfered in BINARY mode, the file bytes
     * are sent as they are with no interpretation.
     * <BR>
     * The default value is BINARY.
     *
     * @exception FtpException If an error occurs while trying to set the transfer
     *    mode to BINARY on the remote host.
     *
     * @see #setAscii()
     */
    public synchronized void setBinary() throws FtpException {
        setRepresentation(BINARY);
        this.transferMode = new BinaryMode();
    }

    /**
     * Sets the block transfer size. Data is transfered across the network in small
     * pieces called blocks. This setting changes the block size used to transfer data.
     * <BR>
     * The default value is 8K
     *
     * @param blockTransferSize The transfer block size in bytes.
     */
    public synchronized void setBlockTransferSize(final int blockTransferSize) {
        Assert.greater(blockTransferSize, 0L, strings[18] + blockTransferSize);
        this.blockTransferSize = blockTransferSize;
    }

    /**
     * Retrieves the block transfer size.
     * @return int The transfer block size in bytes.
     */
    public synchronized int getBlockTransferSize() {
        return blockTransferSize;
    }

    /**
     * Sets the character encoding.
     *
     * @param characterEncoding The character encoding.
     */
    public synchronized void setCharacterEncoding(final String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    /**
     * Returns the character encoding.
     *
     * @return The character encoding.
     */
    public synchronized String getCharacterEncoding() {
        return characterEncoding;
    }

    /**
     * Sets the mode of compression, if supported.
     * @param isCompression true if compression should be used (if supported).
     */
    public synchronized void setCompression(final boolean isCompression) {
        compression = isCompression;
    }

    /**
     * Gets the mode of compression, if supported.
     *
     * @return Should compression be used (if supported).
     */
    public synchronized boolean getCompression() {
        return compression;
    }

    /**
     * Clients can optionally use the keystores to send their certificates to the server.
     *
     * @param keys The keystore containing the client certificates.
     * @param password The password for the keystore.
     * @throws FtpException if setting the keystore is missing or bad.
     *
     * @see #setClientCertificates(java.lang.String,java.lang.String)
     */
    public void setClientCertificates(final KeyStore keys, final String password) throws FtpException {
        ctxFactory.setKeys(keys, password);
        sslContext = null; // must reset sslContext
    }

    /**
     * Clients can optionally use the keystores to send their certificates to the server.
     *
     * @param keyFile The keystore containing the client certificates.
     * @param password The password for the keystore.
     * @throws FtpException if setting the keystore is missing or bad.
     */
    public void setClientCertificates(final String keyFile, final String password) throws FtpException {
        ctxFactory.setKeys(keyFile, password);
        sslContext = null; // must reset sslContext
    }

    /**
     * Clients can optionally use the keystores to send their certificates to the server.
     *
     * @param keyFile The keystore containing the client certificates.
     * @param password The password for the keystore.
     * @param storeType The type of keystore.
     * @throws FtpException if setting the keystore is missing or bad.
     */
    public void setClientCertificates(final String keyFile, final String password, final String storeType) throws FtpException {
        ctxFactory.setStoreType(storeType);
        setClientCertificates(keyFile, password);
    }

    /**
     * Sets the connect-before-command flag of the control connection.
     *
     * @param connectBeforeCommand
     */
    public synchronized void setConnectBeforeCommand(final boolean connectBeforeCommand) {
        client.setConnectBeforeCommand(connectBeforeCommand);
    }

    /**
     * Returns the connect-before-command flag of the control connection.
     *
     * @return boolean
     */
    public synchronized boolean getConnectBeforeCommand() {
        return client.getConnectBeforeCommand();
    }

    /**
     * Returns <code>true</code> if the client is connected to a FTP server.<BR/>
     * Executes a NOOP command to check the connection.
     *
     * @return indicates if the client is connected.
     */
    public synchronized boolean isConnected() {
        boolean alive = client != null && client.isClosed() == false;
        boolean isAnswered = false;
        try {
            if (alive) {
                noop();
                isAnswered = true;
            }
        }
        catch(FtpException e) {
            if (e.getMessage().startsWith("")) {
                isAnswered = true;
            }
        }
        if( alive && !isAnswered ) {
            fireEvent(new FtpConnectionLostEvent(this, hostname));
        }
        return alive && isAnswered;
    }

    /**
     * Sets the FTPS connection strategy.
     *
     * @param connectionType the connection strategy
     */
    public synchronized void setConnectionType(final ConnectionStrategy connectionType) {
        Assert.notNull(connectionType);
        this.connectionStrategy = connectionType;
    }

    /**
     * Returns the FTPS connection strategy.
     *
     * @return the connection strategy
     */
    public synchronized ConnectionStrategy getConnectionType() {
        return this.connectionStrategy;
    }

    /**
     * Sets the SSLContext used for new connections.
     *
     * @param context The SSLContext object
     */
    public synchronized void setContext(final SSLContext context) {
        ensureNotConnected();
        this.sslContext = context;
    }

    public synchronized LinkedList getListeners() {
        return this.listeners;
    }

    public synchronized void setListeners(final LinkedList listeners) {
        this.listeners = listeners;
    }

    /**
     * Sets the protocol used for the SSLContext.
     *
     * @param protocol <code>String</code>
     */
    public void setProtocol(final String protocol) {
        ctxFactory.setProtocol(protocol);
    }

    /**
     * Sets the keystore provider used for the SSLContext.
     *
     * @param provider
     *            <code>String</code>
     */
    public synchronized void setContextKeystoreProvider(final String provider) {
        ctxFactory.setKeystoreProvider(provider);
    }

    /**
     * Sets the protocol provider used for the SSLContext.
     *
     * @param provider
     *            <code>String</code>
     */
    public synchronized void setContextProtocolProvider(final String provider) {
        ctxFactory.setProtocolProvider(provider);
    }

    public synchronized void setContextAlgorithmProvider(final String provider) {
        ctxFactory.setAlgorithmProvider(provider);
    }

    /**
     * Gets the Algorithm Provider
     *
     * @see #setContextAlgorithmProvider(String)
     */
    public synchronized String getContextAlgorithmProvider() {
        return ctxFactory.getAlgorithmProvider();
    }

    /**
     * Gets the Keystore Provider
     *
     * @return String
     *
     * @see #setContextKeystoreProvider(String)
     */
    public synchronized String getContextKeystoreProvider() {
        return ctxFactory.getKeystoreProvider();
    }

    /**
     * Gets the protocol provider
     *
     * @see #setContextProtocolProvider(String)
     */
    public synchronized String getContextProtocolProvider() {
        return ctxFactory.getProtocolProvider();
    }

    public synchronized void setContextAlgorithm(final String algorithm) {
        ctxFactory.setAlgorithm(algorithm);
    }

    public synchronized String getContextAlgorithm() {
        return ctxFactory.getAlgorithm();
    }

    /**
     * Sets the SSL protocol.
     */
    public synchronized void setContextProtocol(final String protocol) {
        ctxFactory.setProtocol(protocol);
    }

    public synchronized String getContextProtocol() {
        return ctxFactory.getProtocol();
    }

    /**
     * Retrieves the SSLContext.
     *
     * @return the SSLContext
     */
    public synchronized SSLContext getContext() {
        return sslContext;
    }

    /**
     * Sets the data channel port used for the FTP connection.
     *
     * @param dataPort
     */
    public synchronized void setDataPort(final int dataPort) {
        this.dataPortStart = dataPort;
        this.dataPortEnd = this.dataPortStart;
    }

    /**
     * Retrieves the port used for the data channel.
     *
     * @return In int containing the data port
     */
    public synchronized int getDataPort() {
        return dataPort;
    }

    /**
     * Retrieves the data channel port end used for the FTP connection.
     *
     * @return In int containing the data port
     */
    public synchronized int getDataPortEnd() {
        return dataPortEnd;
    }

    /**
     * Sets the data channel port range used for the FTP connection.
     *
     * @param dataPortStart the data port start to set.
     * @param dataPortEnd the data port end to set.
     */
    public synchronized void setDataPortRange(final int dataPortStart, final int dataPortEnd) {
        setDataPortEnd(dataPortEnd);
        setDataPortStart(dataPortStart);
    }

    /**
     * Retrieves the data channel port start used for the FTP connection.
     *
     * @return In int containing the data port
     */
    public synchronized int getDataPortStart() {
        return dataPortStart;
    }

    /**
     *  Sets the debug mode.
     *
     * @param debugMode the debug mode to set.
     */
    public synchronized void setDebug(final boolean debugMode) {
        logger.setLevel(debugMode ? Logger.Level.FINE : Logger.Level.OFF);
    }

    /**
     *  Retrieves the debug mode.
     * @return boolean Indicates the debug mode.
     */
    public synchronized boolean getDebug() {
        return logger.getLevel() != Logger.Level.OFF;
    }

    /**
     * Use for debugging to see what is happening over the wire.
     *
     * @param  debugStream Sets the output stream for debugging.
     */
    public synchronized void setDebugStream(final PrintStream debugStream) {
        Assert.notNull(debugStream);
        ensureNotConnected();
        Logger.Level level = logger.getLevel();
        logger = new Logger(level, debugStream);
        logger.setShowLevel(false);
        logger.setShowTimestamp(false);
    }

    /**
     * Returns the output stream used for debugging.
     * By default this is set to <code>System.out</code>
     *
     * @return the debug stream.
     */
    public synchronized PrintStream getDebugStream() {
        return logger.getStream();
    }

    /**
     * sets the remote directory.
     *
     * @param remoteDir The remote directory name.
     *
     * @exception FtpException If an error occured.
     */
    public synchronized void setDir(final String remoteDir) throws FtpException {
        Assert.notNull(remoteDir);
        ensureConnected();

        client.changeWorkingDirectory(remoteDir);
        currentDir = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    /**
     * Returns Current remote directory.
     *
     * @return The remote directory name.
     *
     * @throws FtpException if an error occurs.
     */
    public synchronized String getDir() throws FtpException {
        ensureConnected();

        final String response = client.printWorkingDirectory();

        try {
            return response.substring(response.indexOf("") + 1, response.lastIndexOf(""));
        } catch (final Exception e) {
            throw new FtpException(strings[37], e);
        }
    }

    /**
     * Generates a listing for the the specified directory, parsed with the current file parser.
     *
     * @param directory The name of the directory to list
     * @return Enumeration of <code>FtpFile</code> objects
     * @exception FtpException If an error occurs during processing.
     *
     * @see #getDirListing()
     */
    public synchronized Enumeration getDirListing(final String directory) throws FtpException {
        final StringReader stringReader = new StringReader(getDirListingAsString(directory));
        final BufferedReader breader = new BufferedReader(stringReader);

        final Vector list = new Vector();
        try {
            final Enumeration parsedList = fileParser.parse(breader);
            while (parsedList.hasMoreElements()) {
                list.addElement(parsedList.nextElement());
            }

            fireEvent(new FtpListingEvent(this, list.elements()));

            return list.elements();
        } catch (final IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Lists the current directory.
     *
     * @exception FtpException If an error occurs during processing.
     */
    public synchronized Enumeration getDirListing() throws FtpException {
        return getDirListing("");
    }

    /**
     *  Generates a listing for the the specified directory.
     *
     * @param directory the name of the directory to list.
     * @return the raw listing lines joined into one string.
     * @throws FtpException if an error occurs.
     * @see #getDirListingAsString()
     */
    public synchronized String getDirListingAsString(final String directory) throws FtpException {
        Assert.notNull(directory);
        ensureConnected();
        configureDataConnection();

        final Vector lineItems = readListing(client.list(directory));
        // convert lineItems to one single String
        final StringBuffer dir = new StringBuffer();
        for (int i = 0; i < lineItems.size(); i++) {
            dir.append(lineItems.elementAt(i)).append(strings[13]);
        }

        return dir.toString();
    }

    /**
     * Uses the regular expression to filter the collection of returned files.
     *
     * @param filenamePattern holds the regular expression pattern.
     * @return Enumeration with all the matching files.
     * @exception FtpException if an error occurs.
     */
    public synchronized Enumeration getDirListingRegex(final String filenamePattern) throws FtpException {
        final Matcher matcher = compileFilter(filenamePattern);
        final Vector list = new Vector();
        final Enumeration enumFiles = getDirListing("");
        while (enumFiles.hasMoreElements()) {
            final FtpFile file = (FtpFile) enumFiles.nextElement();
            if (matcher.matches(file.getFilename())) {
                list.add(file);
            }
        }
        return list.elements();
    }

    /**
     * Lists the current directory as a string.
     *
     * @exception FtpException If an error occurs during processing.
     */
    public synchronized String getDirListingAsString() throws FtpException {
        return getDirListingAsString("");
    }

    /**
     * Sets the remote current working directory one directory up.
     *
     * @exception FtpException If an error occurs during processing.
     */
    public synchronized void setDirUp() throws FtpException {
        ensureConnected();

        client.changeToParentDirectory();
        currentDir = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    /**
     * Returns the currently used disk encoding, used to convert single bytes in ASCII transfers.
     * The default value is <code>null</code>.
     *
     * @return the disk encoding
     */
    public String getDiskEncoding() {
        return encodingDisk;
    }

    /**
     * Sets the local disk encoding, used to convert single bytes in ASCII transfers.
     *
     * @param encoding The disk encoding.
     */
    public void setDiskEncoding(final String encoding) {
        this.encodingDisk = encoding;
    }

    /**
     * Sets which ciphers can we use for the SSL connects.
     *
     * @param enabledCiphers the enabled ciphers.
     */
    public void setEnabledCiphers(final String[] enabledCiphers) {
        this.enabledCiphers = enabledCiphers;
    }

    /**
     * Returns the ciphers used for connect in SSL mode.
     *
     * @return the cipher.
     */
    public String[] getEnabledCiphers() {
        return enabledCiphers;
    }

    /**
     * If set, a failing size request before a download fails the download; otherwise it is ignored.<BR/>
     *
     * The default value is <code>false</code>
     *
     * @see #getFilesize(String)
     *
     * @param errorOnSize
     */
    public synchronized void setErrorOnSizeCommand(final boolean errorOnSize) {
        this.errorOnSizeCommand = errorOnSize;
    }

    /**
     * Tells whether a failing size request before a download fails the download.
     *
     * @see #getFilesize(String)
     */
    public synchronized boolean getErrorOnSizeCommand() {
        return errorOnSizeCommand;
    }

    /**
     * Verifies if the server that you are connected supports a feature, indicated by the input parameter.
     *
     * @param feature the feature to check.
     * @return true if the server supports the specific feature, otherwise false.
     */
    public boolean isFeatureSupported(final String feature) {
        final String feat = feature.trim();
        for (int i = 0; i < features.size(); i++) {
            if (features.get(i).toString().trim().startsWith(feat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an Enumeration representing the advertised features of the server.
     *
     * @return an enumeration of the features.
     * @exception FtpException if an error occurs when asking the server for its features.
     */
    public Enumeration getFeatures() throws FtpException {
        FeatRequest featRequest = new FeatRequest();
        featRequest.execute(new FtpsProtocolInterpreter(client));
        return new Vector(Arrays.asList(featRequest.getFeatures())).elements();
    }

    /**
     * Sets the modification time of a specific remote file.
     *
     * @param remoteFile the remote file name.
     * @param time the timestamp.
     * @throws FtpException if an error occurs.
     */
    public synchronized void setFileModificationTime(final String remoteFile, final Date time) throws FtpException {
        SimpleDateFormat format = new SimpleDateFormat(strings[15]);
        String timestamp = format.format(time);
        issueCommandCheck(strings[24] + timestamp + " " + remoteFile);
    }

    /**
     * Sets the creation time of a specific remote file.
     *
     * @param remoteFile the remote file.
     * @param time the timestamp.
     * @throws FtpException if an error occurs.
     */
    public synchronized void setFileCreationTime(final String remoteFile, final Date time) throws FtpException {
        SimpleDateFormat format = new SimpleDateFormat(strings[15]);
        String timestamp = format.format(time);
        issueCommandCheck(strings[14] + timestamp + " " + remoteFile);
    }

    /**
     * Sets the timestamp of a specific remote file, using the configured timezone.
     *
     * @param remoteFile the remote file name.
     * @param modTime the timestamp.
     * @throws FtpException if an error occurs.
     */
    public synchronized void setFileTimestamp(final String remoteFile, final Date modTime) throws FtpException {
        SimpleDateFormat sdf = new SimpleDateFormat(strings[15]);
        sdf.setTimeZone(getTimeZone());
        issueCommandCheck(strings[23] + sdf.format(modTime) + " " + remoteFile);
    }

    /**
     * Requests the timestamp of a remote file, parsed with the configured timezone.
     *
     * @param fileName the file name.
     * @return Date.
     * @throws FtpException if an error occurs.
     */
    public synchronized Date getFileTimestamp(final String fileName) throws FtpException {
        Assert.notNull(fileName);
        ensureConnected();

        final String response = issueCommandCheck(strings[23] + fileName);
        final StringTokenizer st = new StringTokenizer(response);
        try {
            st.nextToken();
            SimpleDateFormat sdf = new SimpleDateFormat(strings[15]);
            sdf.setTimeZone(getTimeZone());
            return sdf.parse(st.nextToken());
        } catch (final Exception e) {
            throw new FtpException(response);
        }
    }

    /**
     * Gets size on byte for a remote file.
     *
     * @param fileName the file name.
     * @return long the file size.
     * @throws FtpException if an error occurs.
     */
    public synchronized long getFilesize(final String fileName) throws FtpException {
        Assert.notNull(fileName);
        ensureConnected();

        final String response = issueCommandCheck(strings[45] + fileName);
        final StringTokenizer st = new StringTokenizer(response);
        try {
            st.nextToken();
            return Long.parseLong(st.nextToken());
        } catch (final Exception e) {
            throw new FtpException(response);
        }
    }

    /**
     * Sets which parser should be used when reading directory listings.
     *
     * @param parser the ftp file parser.
     */
    public synchronized void setFtpFileParser(final FtpFileParser parser) {
        Assert.notNull(parser);
        fileParser = parser;
    }

    /**
     * Retrieves a reference to the current parser used.
     * @return FtpFileParser
     */
    public FtpFileParser getFtpFileParser() {
        return fileParser;
    }

    /**
     * Sets the remote ftp server host to connect to. This can be a hostname or IP address.
     *
     * @param hostname  This should be the name of the host you wish
     *            to transfer to or from.
     */
    public synchronized void setHostname(final String hostname) {
        Assert.notNull(hostname);
        ensureNotConnected();
        this.hostname = hostname;
    }

    /**
     * Sets the remote FTP server address.
     *
     * @param hostname remote host.
     * @param checkNotConnected if set to true, an exception is thrown while connected.
     */
    public synchronized void setHostname(final String hostname, final boolean checkNotConnected) {
        Assert.notNull(hostname);
        if (checkNotConnected) {
            ensureNotConnected();
        }
        this.hostname = hostname;
    }

    /**
     * Retrieves the hostname of the remote FTP server address.
     */
    public synchronized String getHostname() {
        return hostname;
    }

    /**
     * Returns an input stream on the requested remote file.
     *
     * @param remoteFile the remote file name.
     * @param position the point where the copying starts.
     * @exception IOException If a problem occurs.
     */
    public synchronized InputStream getInputStream(final String remoteFile, final long position) throws IOException {
        try {
            configureDataConnection();
            if (position > 0) {
                client.restart(Long.toString(position));
            }
            Socket socket = client.retrieve(remoteFile);
            return new DataConnectionInputStream(this, socket);
        } catch (FtpException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Sets the linger value to be used when closing socket connections.
     *
     * @param linger the linger value.
     */
    public synchronized void setLinger(final int linger) {
        Assert.greaterOrEqual(linger, 0L, strings[4] + linger);
        ensureNotConnected();
        this.linger = linger;
    }

    /**
     * Returns the configured linger value to be used when closing socket connections.
     *
     * @return the linger value.
     */
    public synchronized int getLinger() {
        return linger;
    }

    /**
     * Sets the work directory where downloaded file content will be
     * written to and where uploaded file content will be read from.
     *
     * @param localDir local work directory.
     */
    public synchronized void setLocalDir(final File localDir) {
        Assert.notNull(localDir);
        Assert.isTrue(localDir.exists(), strings[9] + localDir);
        Assert.isTrue(localDir.isDirectory(), strings[9] + localDir);
        this.localDir = localDir;
    }

    /**
     * The current directory where downloads are written and uploads are read from.
     *
     * @return the local directory.
     */
    public synchronized File getLocalDir() {
        if (localDir == null) {
            initDefaultLocalDir();
        }
        return localDir;
    }

    /**
     * Returns an enumeration of File objects in the local directory.
     *
     * @return local directory listing.
     */
    public synchronized Enumeration getLocalDirListing() {
        final File dir = getLocalDir();
        final String basePath = dir.toString();
        return new DiskIterator(basePath, "", false, true, false);
    }

    /**
     * Executes the 'mlsd' extension method for an updated listing facility.
     *
     * @param pathname the name of the file or directory, null assumes current directory.
     * @return Enumeration of <code>FtpFile</code> objects.
     * @throws FtpException if an error occurs.
     */
    public Enumeration getMachineDirListing(final String pathname) throws FtpException {
        return getMachineDirListing(pathname, null);
    }

    /**
     * Executes the 'mlsd' extension method for an updated listing facility.
     *
     * @param pathname the name of the file or directory, null assumes current directory.
     * @param filenamePattern holds a simple filter
     * @return Enumeration of the matching <code>FtpFile</code> objects.
     * @throws FtpException if an error occurs.
     */
    public Enumeration getMachineDirListing(final String pathname, final String filenamePattern) throws FtpException {
        Socket socket = null;
        BufferedReader breader = null;
        final Matcher matcher = compileFilter(filenamePattern);
        ensureConnected();
        configureDataConnection();

        try {
            socket = client.mlsd(pathname);

            breader = new BufferedReader(createReader(openDataInput(socket)));

            final Vector lineItems = new Vector();
            final Enumeration parsedLines = DEFAULT_PARSER.parse(breader);
            while (parsedLines.hasMoreElements()) {
                FtpFile file = (FtpFile) parsedLines.nextElement();
                if (matcher.matches(file.getFilename())) {
                    lineItems.addElement(file);
                }
            }
            fireEvent(new FtpListingEvent(this, lineItems.elements()));

            return lineItems.elements();
        } catch (final Exception e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (isCompressionActive() && inflaterStream != null) {
                closeInflater();
            }

            IOTools.close(breader);
            IOTools.close(socket);
            readPendingResponse();

        }
    }

    /**
     * Gets the listing for a single file.
     *
     * @param filename the file for which to obtain details on.
     * @return the file details.
     * @throws FtpException if an error occurs.
     */
    public FtpFile getMachineFileListing(final String filename) throws FtpException {
        final MLSTRequest mlst = new MLSTRequest();
        mlst.setFilename(filename);
        mlst.execute(new FtpsProtocolInterpreter(client));

        return mlst.getFile();
    }

    /**
     * Returns the type of transfer mode.
     *
     * @return the transfer mode.
     */
    public synchronized int getMode() {
        return transferMode.getCode();
    }

    /**
     * Sends a NLST request for the list of the content of the folder.<BR/>
     *
     * @param directory the name of the directory to list.
     * @return Enumeration contains one string per listed file or directory.
     * @exception FtpException When an error occurs.
     */
    public synchronized Enumeration getNameListing(final String directory) throws FtpException {
        Assert.notNull(directory);
        ensureConnected();
        configureDataConnection();
        return readListing(client.nameList(directory)).elements();
    }

    /**
     * @return the name listing of the current directory.
     * @throws FtpException if an error occurs.
     */
    public synchronized Enumeration getNameListing() throws FtpException {
        return getNameListing("");
    }

    /**
     * Returns an output stream on the requested remote file.
     *
     * @param remoteFile the remote file.
     * @param position not used.
     * @param append uses append method on the server if set.
     * @exception IOException if an error occurs.
     */
    public synchronized OutputStream getOutputStream(final String remoteFile, final long position, final boolean append)
        throws IOException {
        try {
            configureDataConnection();
            Socket socket = (append ? client.append(remoteFile) : client.store(remoteFile));
            return new DataConnectionOutputStream(this, socket);
        } catch (final FtpException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void setNATAddress(final String address) throws FtpException {
        if (client == null) {
            throw new FtpException(strings[0]);
        }

        client.setNATAddress(address);
    }

    /**
     * Retrieves the NAT address.
     * @return the NAT address.
     * @throws FtpException if an error occurs.
     */
    public String getNATAddress() throws FtpException {
        if (client == null) {
            throw new FtpException(strings[0]);
        }
        return client.getNATAddress();
    }

    /**
     * Sets the data connection to a passive connection.
     *
     * @param passiveMode A boolean to set whether FTP passive mode is desired.
     */
    public synchronized void setPassive(final boolean passiveMode) {
        this.passive = passiveMode;
    }

    /**
     * Returns the present passive mode setting.
     *
     * @return the present passive mode setting.
     */
    public synchronized boolean getPassive() {
        return passive;
    }

    /**
     * Sets the remote username password.
     * @param password password for the user.
     */
    public synchronized void setPassword(final String password) {
        Assert.notNull(password);
        ensureNotConnected();
        this.password = password;
    }

    /**
     * Retrieves the authentication password.
     *
     * @return the password.
     */
    public synchronized String getPassword() {
        return password;
    }

    /**
     * Sets the FTP server port number.
     *
     * @param port the port number used on the server side.
     */
    public synchronized void setPort(final int port) {
        ensureNotConnected();
        this.port = port;
    }

    /**
     *
     * @return int.
     */
    public synchronized int getPort() {
        return port;
    }

    /**
     * Set the IP address that we will advertise when issuing the PORT command.
     *
     * @param addr The IP address that we will advertise when issuing the PORT
     *             command.
     */
    public void setPortAddress(final String addr) {
        portAddress = addr;
        if (client != null) {
            client.setPortAddress(portAddress);
        }
    }

    /**
     * Retrieves the IP address that we will advertise when issuing the PORT
     * command.
     *
     * @return The IP address that we will advertise when issuing the PORT
     *         command.
     */
    public String getPortAddress() {
        return portAddress;
    }

    /**
     * Sets the protection buffer level.
     *
     * @param level Level of protection P = Private, C = Clear.
     *
     * @exception FtpException If an exception occurrs.
     */
    public void setProtectionLevel(final char level) throws FtpException {
        client.protectionLevel(level);
    }

    /**
     * Gets the last reply code sent from the server.
     *
     * @return the reply code, or -1 if none is available
     */
    public synchronized int getResponseCode() {
        try {
            return client.getLastResponse().getCode();
        } catch (final Exception e) {
            return -1;
        }
    }

    /**
     * Sets the send buffer size.
     *
     * @param sendBufferSize the send buffer size
     */
    public synchronized void setSendBufferSize(final int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
        if (client != null) {
            client.setSendBufferSize(sendBufferSize);
        }
    }

    /**
     * Sets the receive buffer size.
     *
     * @param receiveBufferSize the receive buffer size
     */
    public synchronized void setReceiveBufferSize(final int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
        if (client != null) {
            client.setReceiveBufferSize(receiveBufferSize);
        }
    }

    /**
     * Provides a keystore to use for validating the
     * server certificates.
     *
     * @param certStore the certificate store
     * @throws FtpException if the certificate store is missing or bad.
     */
    public void setServerCertificates(final KeyStore certStore) throws FtpException {
        ctxFactory.setCertificates(certStore);
        sslContext = null;
    }

    /**
     * Provides a keystore to use for validating the
     * server certificates.
     *
     * @param certStore the certificate store
     * @param password the password
     * @throws FtpException if the certificate store is missing or bad.
     */
    public void setServerCertificates(final String certStore, final String password) throws FtpException {
        ctxFactory.setCertificates(certStore, password);
        sslContext = null;
    }

    /**
     * Provides a keystore to use for validating the
     * server certificates.
     *
     * @param keyFile the keystore.
     * @param password the keystore password
     * @param storeType the type of keystore.
     * @throws FtpException if the keystore is missing or bad.
     */
    public void setServerCertificates(final String keyFile, final String password, final String storeType) throws FtpException {
        ctxFactory.setStoreType(storeType);
        setServerCertificates(keyFile, password);
    }

    /**
     * Sets the shutdown CCC flag, true by default, passed on to the control connection.
     *
     * @param shutdownLink
     */
    public void setShutdownCCC(final boolean shutdownLink) {
        shutdownCCC = shutdownLink;
        if (client != null) {
            client.setShutdownCCC(shutdownCCC);
        }
    }

    /**
     * @return the shutdown CCC flag
     */
    public boolean getShutdownCCC() {
        return shutdownCCC;
    }

    /**
     * Gets system information from the host.
     *
     * @return the system type.
     * @throws FtpException if an error occurs.
     */
    public synchronized String getSystemType() throws FtpException {
        ensureConnected();

        return client.system();
    }

    /**
     * Sets the network timeout used to wait for socket connections or responses.
     *
     * @param timeout in milliseconds.
     */
    public synchronized void setTimeout(final int timeout) {
        Assert.greaterOrEqual(timeout, 0L, strings[33] + timeout);
        ensureNotConnected();
        this.timeout = timeout;
    }

    /**
     * Returns the present network timeout.
     * @return the timeout.
     */
    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * Sets the username that will be logged into the FTP server.
     *
     * @param username the username
     */
    public synchronized void setUsername(final String username) {
        Assert.notNull(username);
        ensureNotConnected();
        this.username = username;
    }

    /**
     * Retrieves the username that will be used when logging into the FTP server.
     *
     * @return the username.
     */
    public synchronized String getUsername() {
        return username;
    }

    /**
     * Sets the usage of EPSV.
     *
     * @param useEPSV true to use EPSV, otherwise false
     */
    public synchronized void setUseEPSV(final boolean useEPSV) {
        this.useEPSV = useEPSV;
        if (client != null) {
            client.setUseEPSV(useEPSV);
        }
    }

    /**
     * Returns true if use of EPSV is allowed.
     * @return true to use EPSV, otherwise false
     */
    public synchronized boolean getUseEPSV() {
        return useEPSV;
    }

    /**
     * Sets the usage of EPRT.
     *
     * @param useEPRT true to use EPRT, otherwise false
     */
    public synchronized void setUseEPRT(final boolean useEPRT) {
        this.useEPRT = useEPRT;
        if (client != null) {
            client.setUseEPRT(useEPRT);
        }
    }

    /**
     * @return the EPRT flag.
     */
    public synchronized boolean getUseEPRT() {
        return useEPRT;
    }

    /**
     * Sets the wire encoding, used for reading listings and converting single bytes in ASCII transfers.
     *
     * @param encoding The wire encoding.
     *
     * @see #setDiskEncoding(String)
     */
    public void setWireEncoding(final String encoding) {
        this.encodingWire = encoding;
    }

    /**
     * @return the wire encoding.
     */
    public String getWireEncoding() {
        return encodingWire;
    }

    /**
     * Sets the certificate verifier.
     *
     * @param verifier allows per certificate verification.
     */
    public void addFtpsCertificateVerifier(final FtpsCertificateVerifier verifier) {
        setFtpsCertificateVerifier(verifier);
    }

    /**
     * Sets the certificate verifier.
     *
     * @param verifier allows per certificate verification.
     */
    public void setFtpsCertificateVerifier(final FtpsCertificateVerifier verifier) {
        Assert.notNull(verifier);
        certificateListener = verifier;
    }

    /**
     * Return FtpsCertificateVerifier.
     *
     * @return FtpsCertificateVerifier
     */
    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return this.certificateListener;
    }

    /**
     * Adds a FTP listener for the FTP object.
     */
    public void addFtpListener(final FtpListener l) {
        Assert.notNull(l);
        LinkedList list = (LinkedList) listeners.clone();
        list.add(l);
        synchronized (this) {
            listeners = list;
        }
    }

    /**
     * Changes the password on the remote system.
     *
     * @param oldPassword String
     * @param newPassword String
     *
     * @exception  FtpException if an error occurs.
     */
    public synchronized void changePassword(final String oldPassword, final String newPassword) throws FtpException {
        issueCommandCheck(strings[32] + oldPassword + strings[31] + "" + newPassword + "");
    }

    /**
     *  Checksum verify that a file was received correctly.
     *
     * @param localFile the local file.
     * @param remoteFile the remote file.
     * @throws FtpException if an error occurs.
     */
    public synchronized boolean checksum(final File localFile, final String remoteFile) throws FtpException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(localFile);
            return verifyChecksum(fileInputStream, remoteFile);
        } catch (final IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IOTools.close(fileInputStream);
        }
    }

    /**
     * Checksum verify that a file was received correctly.
     *
     * @param bytes the byte array.
     * @param remoteFile the remote file.
     * @throws FtpException if an error occurs.
     */
    public synchronized boolean checksum(final byte[] bytes, final String remoteFile) throws FtpException {
        return verifyChecksum(new ByteArrayInputStream(bytes), remoteFile);
    }

    /**
     * Clears the command channel.
     *
     * @throws FtpException if an error occurs.
     */
    public void clearCommandChannel() throws FtpException {
        ensureConnected();
        client.clear();
    }

    /**
     * Open a connection to a server using the username/password credentials.
     *
     * @throws FtpException if an error occurs.
     */
    public synchronized void connect() throws FtpException {
        connect(true);
    }

    /**
     * Open a connection to a server, logging in if requested.
     *
     * @param login whether to log in after connecting.
     * @throws FtpException if an error occurs.
     */
    public synchronized void connect(final boolean login) throws FtpException {
        if (isConnected()) {
            disconnect();
        }
        ConnectionParameters target = null;
        if (proxyHostname == null ) {
            target = new ConnectionParameters(hostname, port, timeout);
        } else {
            target = new ConnectionParameters(hostname, port, timeout,
                    proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
        }

        logger.fine(strings[7] + hostname + strings[8] + port);

        final SSLContext context =
            (sslContext == null) ? ctxFactory.getContext() : sslContext;

        client = connectionStrategy.createClient(this, target, context, enabledCiphers, logger);
        client.serverHost = null;

        client.setSendBufferSize(sendBufferSize);
        client.setReceiveBufferSize(receiveBufferSize);
        client.setUseEPSV(getUseEPSV());
        client.setUseEPRT(getUseEPRT());
        client.setAutoDetectIpv6(getAutoDetectIpv6());
        if (portAddress != null) {
            client.setPortAddress(portAddress);
        }

        fireEvent(new FtpConnectedEvent(this, hostname));

        if (login) {
            login();
        }
        loadFeatures();
        try {
            currentDir = getDir();
        } catch (final Exception ex) {
            ;
        }
        if (compression) {
            enableCompression();
        } else {
            compressionActive = false;
        }
    }

    private void loadFeatures() {
        try {
            features = new Vector();
            for (final Enumeration enume = getFeatures(); enume.hasMoreElements();)  {
                features.add(enume.nextElement().toString());
            }
            serverFeaturesCommandSuccessful = true;
        } catch (FtpException e) {
            serverFeaturesCommandSuccessful = false;
        }
    }

    public boolean getServerFeaturesCommandSuccessful() {
        return serverFeaturesCommandSuccessful;
    }

    /**
     *  Deletes a directory on the FTP server.
     *
     * @param directoryName the directory name to be deleted.
     * @param recursive should delete files and sub folders.
     * @exception FtpException if an error occurred.
     */
    public synchronized void deleteDir(final String directoryName, final boolean recursive)
        throws FtpException {
        Assert.notNull(directoryName);
        ensureConnected();

        if (recursive) {
            deleteRemoteDirRecursive(directoryName);
        } else {
            client.removeDirectory(directoryName);
            fireEvent(new FtpDeleteDirEvent(this, directoryName, currentDir));
        }
    }

    /**
     * Deletes a directory on the FTP server.
     *
     * @param directoryName the directory name to be deleted.
     * @throws FtpException if an error occurred.
     */
    public synchronized void deleteDir(final String directoryName) throws FtpException {
        deleteDir(directoryName, false);
    }

    /**
     * Deletes a file on the FTP server.
     *
     * @param fileName the name of the file
     *            to be deleted.
     * @exception FtpException if an error occured.
     */
    public synchronized void deleteFile(final String fileName) throws FtpException {
        Assert.notNull(fileName);
        ensureConnected();

        client.delete(fileName);
        fireEvent(new FtpDeleteFileEvent(this, fileName, currentDir));
    }

    /**
     * Disconnects from the ftp server. This logs the user out of the ftp server
     * and closes the control connection.
     */
    public synchronized void disconnect() {
        if (client != null && client.isClosed() == false) {
            quit();
            client.close();

            fireEvent(new FtpDisconnectedEvent(this, hostname));
        }
    }

    /**
     * Download a file.
     * @param os the output stream.
     * @param remoteFile the remote file name.
     * @throws FtpException if an error occurs.
     */
    public synchronized void download(final OutputStream os, final String remoteFile) throws FtpException {
        transferDownload(os, remoteFile, 0);
    }

    /**
     * Download a file from the remote server into the local directory.
     *
     * @param localFile the local file name.
     * @param remoteFile the source file in the FTP Server.
     * @return File the resulted file.
     * @throws FtpException if an error occurs.
     */
    public synchronized File download(final String localFile, final String remoteFile) throws FtpException {
        final File dstFile = new File(getLocalDir(), localFile);
        final OutputStream dstStream = openFileOutput(dstFile);
        try {
            currentLocalFile = dstFile;
            download(dstStream, remoteFile);
        } catch (final FtpException e) {
            if (dstFile.length() == 0) {
                dstFile.delete();
            }
            throw e;
        } finally {
            IOTools.close(dstStream);
            if (getPreserveDownloadTimestamp()) {
                final Date modTime = getFileTimestamp(remoteFile); // get modTime from server
                if (dstFile.setLastModified(modTime.getTime())) {
                    logger.fine(strings[22] + dstFile.getAbsolutePath() + strings[12] + new Date(dstFile.lastModified()) + "");
                } else {
                    logger.fine(strings[22] + dstFile.getAbsolutePath() + strings[21]);
                }
            }
        }
        return dstFile;
    }

    /**
     * Transfer a file from the server to the local directory under the same name.
     *
     * @param remoteFile The remote file name.
     * @exception FtpException if an error occurs.
     */
    public synchronized File download(final String remoteFile) throws FtpException {
        return download(remoteFile, remoteFile);
    }

    /**
     * Downloads a directory to the local host. This will recurse through the remote
     * directory and download any sub-directories found.
     *
     * @param remoteDir the remote directory to download.
     * @throws FtpException if an error occurs.
     */
    public synchronized void downloadDir(final String remoteDir) throws FtpException {
        Assert.notNull(remoteDir);
        ensureConnected();

        final String oldRemoteDir = currentDir;
        // the dest directory will have the remote dir prepended to name
        setDir(remoteDir);
        final File oldLocalDir = getLocalDir();

        try {
            final String normalizedDir = normalizePath(remoteDir);
            if (!normalizedDir.equals(UP_DIR)) {
                localTarget(getLocalDir(), normalizedDir);
                final File f = makeLocalDir(normalizedDir);
                setLocalDir(f);
            }

            for (final Enumeration listEnum = getDirListing(); listEnum.hasMoreElements() && !interrupted();) {
                final FtpFile remoteEntryName = (FtpFile) listEnum.nextElement();
                if (!remoteEntryName.isDirectory()) {
                    // is file, so just download
                    localTarget(getLocalDir(), remoteEntryName.getFilename());
                    download(remoteEntryName.getFilename());
                } else if (!isDotDirectory(remoteEntryName)) {
                    // recursive uses same class, so leave conn stay open
                    downloadDir(remoteEntryName.getFilename());
                }
            }
        } finally {
            setDir(oldRemoteDir);
            setLocalDir(oldLocalDir);
        }
    }

    /**
     * Downloads the remote directory including subdirectories.
     *
     * @param remoteDir the remote directory to download.
     * @param maxRetries the maximum number of retries.
     * @param verifyChecksum whether to verify the checksum of each file.
     * @throws FtpException if an error occuried
     */
    public synchronized void downloadDir(final String remoteDir, final int maxRetries, final boolean verifyChecksum)
        throws FtpException {
        downloadDir(remoteDir, maxRetries, 0, verifyChecksum);
    }

    /**
     * Downloads the remote directory including subdirectories.
     *
     * @param  remoteDir the remote directory to download.
     * @param  maxRetries the maximum number of retries.
     * @param  retryInterval the period, in seconds, between retry attempts.
     * @param  verifyChecksum whether to verify the checksum of each file.
     * @exception FtpException if an error occured
     */
    public synchronized void downloadDir(final String remoteDir, final int maxRetries, final int retryInterval, final boolean verifyChecksum)
        throws FtpException {
        Assert.notNull(remoteDir);
        ensureConnected();

        final String oldRemoteDir = currentDir;

        // the dest directory will have the remote dir prepended to name
        setDir(remoteDir);
        final File oldLocalDir = getLocalDir();
        boolean dirDownloaded = false;

        final String normalizedDir = normalizePath(remoteDir);
        if (!normalizedDir.equals(UP_DIR)) {
            localTarget(getLocalDir(), normalizedDir);
            final File f = makeLocalDir(normalizedDir);
            setLocalDir(f);
        }

        final Vector tempFileList = getRemoteFileList(remoteDir);

        createLocalDirs(listFilesRecursively(remoteDir), new File(remoteDir));

        final String baseRemoteDir = currentDir;
        final File baseLocalDir = getLocalDir();

        int retryCount = 0;
        while (!dirDownloaded && retryCount <= maxRetries && !interrupted()) {
            try {
                downloadFiles(baseRemoteDir, baseLocalDir, verifyChecksum, tempFileList);
                dirDownloaded = true;
            } catch (final Exception e) {
                if (retryCount >= maxRetries) {
                    throw new FtpException(e.getMessage());
                } else {
                    if (retryCount < maxRetries) {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        } catch (final InterruptedException ex) {
                            ;
                        }
                    }

                    // Reconnect in case we got disconnected.
                    disconnect();
                    connect();
                }
            }
            if (dirDownloaded) {
                setDir(oldRemoteDir);
                setLocalDir(oldLocalDir);
                break;
            }
            retryCount++;
        }
    }

    /**
     * Downloads the files in the filesToDownloadArray to the given
     * localDir, removing each from the list once it is done.
     *
     * @param  remoteDir The remote directory where the files
     *                    in fileToDownloadArray exist.
     * @param  localDir      The local directory where the files will be downloaded.
     */
    private void downloadFiles(final String remoteDir, final File localDir,
        final boolean verifyChecksum, Vector filesToDownloadArray) throws IOException, FtpException {
        final File remoteDirFile = new File(remoteDir);
        String relativePath;

        while (filesToDownloadArray.size() > 0 && !interrupted()) {
            setDir(remoteDir);
            setLocalDir(localDir);
            final String currentFile = (String) filesToDownloadArray.elementAt(0);
            final File currentFileFile = new File(currentFile);
            relativePath = FileTools.getRelativePath(remoteDirFile,
                currentFileFile);
            if (relativePath != null && !relativePath.equals("")) {
                localTarget(getLocalDir(), relativePath);
                setDir(relativePath);
                final File newLocalDir = makeLocalDir(relativePath);
                setLocalDir(newLocalDir);
            }
            download(currentFileFile.getName());

            final File download = new File(getLocalDir() + "" + currentFileFile.getName());
            if (download.length() > 0 && verifyChecksum && isFeatureSupported(strings[5])) {
                String localDirChksum = currentDir;
                if (!localDirChksum.endsWith("")
                    && !localDirChksum.endsWith("")) {
                    localDirChksum += "";
                }
                if (!checksum(download, localDirChksum + currentFileFile.getName())) {
                    throw new FtpException(strings[6]);
                }
            }

            filesToDownloadArray.remove(0);

        }
    }

    /**
     * Downloads the remote directory including subdirectories.
     *
     * @param  remoteDir the remote directory to download.
     * @param  maxRetries the maximum number of retries.
     * @param verifyChecksum whether to verify the checksum of each file.
     * @param threadCount the threads that will be used for the download.
     */
    public void downloadDir(final String remoteDir, final int maxRetries, final boolean verifyChecksum, final int threadCount)
        throws FtpException {
        downloadDir(remoteDir, maxRetries, 0, verifyChecksum, threadCount);
    }

    /**
     * Downloads the remote directory including subdirectories, using several connections.
     *
     * @param  remoteDir the remote directory to download.
     * @param  maxRetries the maximum number of retries.
     * @param  retryInterval the period, in seconds, between retry attempts.
     * @param  verifyChecksum whether to verify the checksum of each file.
     * @param  threadCount the threads that will be used for the download.
     * @exception FtpException if an error occured
     */
    public synchronized void downloadDir(final String remoteDir, final int maxRetries, final int retryInterval, final boolean verifyChecksum,
        final int threadCount)
        throws FtpException {
        if (threadCount == 0 || threadCount == 1) {
            downloadDir(remoteDir, maxRetries, retryInterval, verifyChecksum);
        } else if (threadCount < 0) {
            throw new FtpException(strings[43] + threadCount + strings[42]);
        } else {
            final String oldRemoteDir = getDir();

            // the dest directory will have the remote dir prepended to name
            setDir(remoteDir);

            final File oldLocalDir = getLocalDir();
            boolean dirDownloaded = false;

            final String normalizedDir = normalizePath(remoteDir);

            if (!normalizedDir.equals(UP_DIR)) {
                localTarget(getLocalDir(), normalizedDir);
                File f = makeLocalDir(normalizedDir);
                setLocalDir(f);

                boolean isTimestampAvailable = true;
                String localDirTimestamp = null;
                try {
                    localDirTimestamp = normalizedDir + File.separator + remoteDir;
                    f = new File(localDirTimestamp);
                    f.setLastModified(getFileTimestamp(remoteDir).getTime());

                    getDebugStream().println(strings[41] + f.getAbsolutePath() + strings[44]);
                } catch (final FtpException e) {
                    isTimestampAvailable = false;
                }

                if (!isTimestampAvailable) {
                    getDebugStream().println(strings[41] + localDirTimestamp + strings[16]);
                }
            }
            // The files array will contain the list of files which will
            // need to be downloaded
            Vector tempFileList = getRemoteFileList(remoteDir);
            // create the directories on the client side
            createLocalDirs(listFilesRecursively(remoteDir), new File(remoteDir));
            // set the relative directory and the local directory
            final String baseRemoteDir = getDir();
            final File baseLocalDir = getLocalDir();
            int retryCount = 0;

            while (!dirDownloaded && retryCount <= maxRetries && !interrupted()) {
                try {
                    downloadInParallel(baseRemoteDir, baseLocalDir, verifyChecksum, tempFileList, threadCount);
                    dirDownloaded = true;
                } catch (final Exception e) {
                    abortDownloadThreads();
                    if (retryCount >= maxRetries) {
                        throw new FtpException(e.getMessage());
                    } else {
                        if (retryCount < maxRetries) {
                            try {
                                Thread.sleep(retryInterval * 1000);
                            } catch (final InterruptedException ex) {
                                ;
                            }
                        }
                        // Reconnect in case we got disconnected.
                        disconnect();
                        connect();
                    }
                }
                if (dirDownloaded) {
                    setDir(oldRemoteDir);
                    setLocalDir(oldLocalDir);
                    break;
                }
                retryCount++;
            }
        }
    }

    /**
     * Spreads the files over threadCount download threads, starts them and waits for them to finish.
     *
     * @param remoteDir The remote directory where the files
     *                    in fileToDownloadArray exist.
     * @param localDir not used; the threads use the current local directory.
     * @param verifyChecksum whether to verify the checksum of each file.
     * @param filesToDownloadArray the files to download.
     * @param threadCount number of parallel downloads starting.
     */
    private void downloadInParallel(String remoteDir, File localDir, boolean verifyChecksum, Vector filesToDownloadArray, int threadCount) throws IOException, FtpException {
        downloadThreads.clear();
        downloadItemsByFile.clear();
        int inputSize = filesToDownloadArray.size();

        Vector threadInput = new Vector();
        for (int i = 0; i < threadCount; i++) {
            threadInput.add(new Vector());
        }

        int index = 0;

        for (int j = 0; j < inputSize; j++) {
            if (index >= threadInput.size()) {
                index = 0;
            }

            Vector v = (Vector) threadInput.get(index);
            v.add(filesToDownloadArray.get(j));
            threadInput.setElementAt(v, index);
            ++index;
        }

        // Now create the threads that will be needed
        for (int i = 0; i < threadInput.size(); i++) {
            Vector v = (Vector) threadInput.get(i);

            if (v.size() == 0) {
                continue;
            }

            FtpsDownloadItem ti = new FtpsDownloadItem(this, v, verifyChecksum, remoteDir, this.localDir);
            downloadThreads.add(ti);

            for (int j = 0; j < v.size(); j++) {
                downloadItemsByFile.put(v.get(j).toString(), ti);
            }
        }

        // start the threads
        for (int i = 0; i < downloadThreads.size(); i++) {
            ((FtpsDownloadItem) downloadThreads.get(i)).start();
        }

        // wait for a thread to finish and go to the next
        for (int i = 0; i < downloadThreads.size(); i++) {
            FtpsDownloadItem ti = (FtpsDownloadItem) downloadThreads.get(i);

            // Time to clean up current download threads in the event of an interruption.
            if (interrupted()) {
                abortDownloadThreads();
                break;
            }

            if (ti.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (final Exception ex) {
                    ;
                }
                --i;
            }
        }
    }

    public void abortDownloadThreads() {
        for (int i = 0; i < downloadThreads.size(); i++) {
            ((FtpsDownloadItem) downloadThreads.get(i)).cancelTransfer();
        }
    }

    public void abortDownloadThread(final String remoteFileName) {
        FtpsDownloadItem download = downloadItemsByFile.get(remoteFileName);
        download.interruptTransfer();
    }

    public void interrupt() {
        interruptFlag = true;
    }

    public boolean interrupted() {
        return interruptFlag;
    }

    /**
     * Issues a raw FTP command to the FTP server and fires a command event.
     *
     * @param command The command to send.
     * @return The result string.
     * @throws FtpException if an error occurs.
     */
    public synchronized String issueCommand(final String command) throws FtpException {
        Assert.notNull(command);
        ensureConnected();
        fireEvent(new FtpCommandEvent(this, command));
        return issueCommandCheck(command);
    }

    /**
     *  Issues a raw FTP command to the FTP server.
     *
     * @param command The command to send.
     * @return The result string.
     * @throws FtpException if an error occurs.
     */
    public synchronized String issueCommandCheck(final String command) throws FtpException {
        Assert.notNull(command);
        ensureConnected();

        return client.sendRequest(command).toString();
    }

    /**
     * Uses the currently configured username and password to log
     * into the remote ftp host.
     *
     * @throws FtpException if an error occurs.
     */
    public void login() throws FtpException {
        connectionStrategy.authenticate(client, username, password, account);
        detectFileParser();
        setBinary();
    }

    /**
     * Makes a directory on the FTP server.
     *
     * @param directoryName The name of the directory to make.
     * @exception FtpException if an error occured.
     */
    public synchronized void makeDir(final String directoryName) throws FtpException {
        Assert.notNull(directoryName);
        ensureConnected();

        client.makeDirectory(directoryName);
        fireEvent(new FtpCreateDirEvent(this, directoryName, currentDir));
    }

    /**
     * Creates a directory path on the remote server, creating each missing part.
     *
     * @param directoryName the specified name which can be a single name
     *            or the path to a new directory.
     * @exception FtpException If an error occurs.
     */
    public synchronized void makeDirRecursive(String directoryName) throws FtpException {
        final String oldDir = currentDir;

        if (directoryName.indexOf(oldDir) == 0) {
            directoryName = directoryName.substring(oldDir.length());
        }

        final StringTokenizer tokens = new StringTokenizer(directoryName, "");
        while (tokens.hasMoreElements()) {
            final String strTemp = (String) tokens.nextElement();
            try {
                setDir(strTemp);
            } catch (final FtpException e) {
                makeDir(strTemp);
                setDir(strTemp);
            }
        }
        setDir(oldDir);
    }

    /**
     * Makes the directory (and missing parents) inside the local directory.
     *
     * @param dirName The directory name.
     * @return File references to the created local dir.
     */
    public synchronized File makeLocalDir(final String dirName) {
        Assert.notNull(dirName);
        final File newDir = new File(getLocalDir(), dirName);
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        return newDir;
    }

    /**
     * Deletes the files and directories of the current directory matching the regex.
     *
     * @param filePattern holds the regular expression pattern.
     * @exception FtpException if an error occurs.
     */
    public synchronized void mdelete(final String filePattern) throws FtpException {
        final Matcher matcher = compileFilter(filePattern);
        final Enumeration e = getDirListing();

        while (e.hasMoreElements() && !interrupted()) {
            final FtpFile file = (FtpFile) e.nextElement();
            final String fname = file.getFilename();
            if (matcher.matches(fname)) {
                if (file.isDirectory()) {
                    deleteDir(fname);
                } else {
                    deleteFile(fname);
                }
            }
        }
    }

    /**
     * Downloads multiple remote files based on the filenames in the Enumeration.<BR/>
     * For downloading all the files matching a regex please check the method {@link #mdownload(String)}.
     *
     * @param filenames enumeration.
     * @exception FtpException If an error occurs.
     */
    public synchronized void mdownload(final Enumeration filenames) throws FtpException {
        while (filenames.hasMoreElements() && !interrupted()) {
            final String file = filenames.nextElement().toString();
            if (file != null) {
                download(file);
            }
        }
    }

    /**
     * Downloads the remote files of the current directory whose names match the regular expression.
     *
     * @param filePattern holds the regular expression pattern.
     * @exception FtpException if an error occurs.
     */
    public synchronized void mdownload(final String filePattern) throws FtpException {
        final Matcher matcher = compileFilter(filePattern);
        final Enumeration enumFiles = getDirListing();

        while (enumFiles.hasMoreElements() && !interrupted()) {
            final FtpFile file = (FtpFile) enumFiles.nextElement();
            final String filename = file.getFilename();
            if (!file.isDirectory() && matcher.matches(filename)) {
                localTarget(getLocalDir(), filename);
                download(filename);
            }
        }
    }

    /**
     * Uploads multiple local files to the server based on the {@link java.util.Enumeration}.<BR/>
     * For a filename based method please refer to the {@link #mupload(String)} or {@link #uploadDir(File)}.
     *
     * @param files enumeration contains strings the filenames or dirnames to upload.
     * @exception FtpException is thrown if an error occurs.
     */
    public synchronized void mupload(final Enumeration files) throws FtpException {
        while (files.hasMoreElements() && !interrupted()) {
            final String file = (String) files.nextElement();
            if (file != null) {
                upload(file);
            }
        }
    }

    /**
     * Uploads the local files of the local directory whose names match the regular expression.
     *
     * @param filePattern holds a regular expression pattern.
     * @exception FtpException if an error occurs.
     */
    public synchronized void mupload(final String filePattern) throws FtpException {
        final Matcher matcher = compileFilter(filePattern);
        final File[] localFiles = getLocalDir().listFiles();

        for (int i = 0; i < localFiles.length && !interrupted(); i++) {
            if (matcher.matches(localFiles[i].getName())) {
                upload(localFiles[i]);
            }
        }
    }

    /**
     * Sent a NOOP command to the FTP server.
     *
     * @return the reply from the remote server.
     * @throws FtpException if an error occurs.
     */
    public synchronized String noop() throws FtpException {
        ensureConnected();
        return client.noop().toString();
    }

    /**
     * Reads a response from the server.
     *
     * @return the response.
     * @throws FtpException if an error occurs.
     */
    public String readResponse() throws FtpException {
        return client.readResponse().toString();
    }

    /**
     * Removes a FTP listener from the FTP object.
     *
     * @param l Listener to be removed.
     */
    public void removeFtpListener(final FtpListener l) {
        LinkedList list = (LinkedList) listeners.clone();
        list.remove(l);
        synchronized (this) {
            listeners = list;
        }
    }

    /**
     * Changes the name of a remote file.
     *
     * @param oldRemoteFileName old file name
     * @param newRemoteFileName new file name
     * @throws FtpException if an error occurs
     */
    public synchronized void renameFile(final String oldRemoteFileName, final String newRemoteFileName)
        throws FtpException {
        Assert.notNull(oldRemoteFileName);
        Assert.notNull(newRemoteFileName);
        ensureConnected();

        client.rename(oldRemoteFileName, newRemoteFileName);
        fireEvent(new FtpRenameFileEvent(this, oldRemoteFileName,
            newRemoteFileName, currentDir));
    }

    /**
     *  Resets the FTP interrupt flag.
     */
    public void reset() {
        this.interruptFlag = false;
    }

    /**
     * Resume a download file.
     *
     * @param remoteFile the remote file.
     * @param position
     * @return File
     * @throws FtpException
     */
    public synchronized File resumeDownload(final String remoteFile, final long position)
        throws FtpException {
        return resumeDownload(remoteFile, remoteFile, position);
    }

    /**
     * Retrieves a remote file from a specific <code>position</code> and writes it into the local file at that position.
     *
     * @param localFile The local file name.
     * @param remoteFile The remote file name.
     * @param position to resume from.
     * @return File the result file.
     * @throws FtpException if an error occurs.
     */
    public synchronized File resumeDownload(final String localFile, final String remoteFile, final long position)
        throws FtpException {
        if (position == 0) {
            return download(localFile, remoteFile);
        }

        final File dstFile = new File(getLocalDir(), localFile);
        currentLocalFile = dstFile;

        final File tmpFile = new File(getLocalDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + strings[1]);

        FileOutputStream fout = null;
        RandomAccessFile rFile = null;
        BufferedInputStream bin = null;
        try {
            fout = new FileOutputStream(tmpFile);
            try {
                transferDownload(fout, remoteFile, position);
            } catch (final FtpException e) {
            }

            rFile = new RandomAccessFile(dstFile, strings[2]);
            rFile.seek(position);
            bin = new BufferedInputStream(new FileInputStream(tmpFile));
            final int bsize = getBlockTransferSize();
            final byte[] buffer = new byte[bsize];
            int bytesRead = bin.read(buffer);
            while (bytesRead != -1) {
                rFile.write(buffer, 0, bytesRead);
                bytesRead = bin.read(buffer);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IOTools.close(fout);
            IOTools.close(bin);
            closeFile(rFile);
            tmpFile.delete();
        }
        return dstFile;
    }

    /**
     * Resumes an upload from the position on the remote file of the same name.
     *
     * @param localFile local source file
     * @param position point where the resume start from.
     * @throws FtpException if an error occurs.
     */
    public synchronized void resumeUpload(final File localFile, final long position) throws FtpException {
        resumeUpload(localFile, localFile.getName(), position);
    }

    /**
     * Resumes an upload from the position on the target file.
     *
     * @param localFile the local file name
     * @param remoteFile the remote file name
     * @param position the point where the resume start from.
     * @throws FtpException if an error occurs.
     */
    public synchronized void resumeUpload(final File localFile, final String remoteFile, final long position)
        throws FtpException {
        Assert.notNull(localFile);
        ensureConnected();

        currentLocalFile = localFile;

        final long numBytesLeft = localFile.length() - position;
        final InputStream src = openFileInput(localFile);
        boolean failed = false;
        Socket dataSocket = null;

        OutputStream dos = null; // handles bytes -> network
        try {
            // reposition file to position
            src.skip(position);

            configureDataConnection();

            client.restart(Long.toString(position));
            dataSocket = client.store(remoteFile);
            dos = dataSocket.getOutputStream();

            transferUpload(src, dos, remoteFile, numBytesLeft, position);
        } catch (final FtpException e) {
            failed = true;
            throw e;
        } catch (final IOException e) {
            failed = true;
            throw new FtpException(e.getMessage(), e);
        } finally {
            IOTools.close(src);
            IOTools.close(dos);
            IOTools.close(dataSocket);
            readPendingResponse();

            // preserve the timestamp after the upload
            try {
                if (failed == false) {
                    if (!isConnected()) {
                        connect();
                        reset();
                    }
                    if (getPreserveUploadTimestamp() && !interrupted()) {
                        final Date modDate = new Date(localFile.lastModified());
                        setFileTimestamp(remoteFile, modDate);
                        getDebugStream().println(strings[10] + remoteFile + strings[12] + modDate.toString() + "");
                    }
                }
            } catch (final FtpException e) {
                getDebugStream().println(strings[10] + remoteFile + strings[11]);
            }
        }
    }

    /**
     * Resumes an upload from the position on the target file.
     *
     * @param localFile the local file name
     * @param position the point where the resume start from.
     * @throws FtpException if an error occured.
     */
    public synchronized void resumeUpload(final String localFile, final long position) throws FtpException {
        resumeUpload(localFile, localFile, position);
    }

    /**
     * Resumes an upload from the position on the target file.
     *
     * @param localFile the local file name.
     * @param remoteFile the remote file name.
     * @param position the position where the resume start from.
     * @throws FtpException if an error occurs.
     */
    public synchronized void resumeUpload(final String localFile,
        final String remoteFile,
        final long position) throws FtpException {
        final File src = new File(getLocalDir(), localFile);
        resumeUpload(src, remoteFile, position);
    }

    /**
     * Transfers a file to the server. Directories are uploaded with {@link #uploadDir(File)}.
     *
     * @param localFile the local file path
     * @param remoteFile the remote file name for the resulted file
     * @param append whether to append to the remote file
     * @throws FtpException if an error occurs.
     */
    public synchronized void upload(final File localFile, final String remoteFile,
        final boolean append) throws FtpException {
        boolean failed = false;
        if (!localFile.isFile()) {
            uploadDir(localFile);
        } else {
            final InputStream src = openFileInput(localFile);
            final String homeDir = getDir();

            try {
                currentLocalFile = localFile;
                uploadStream(src, remoteFile, append, localFile.length(), 0L, false);
            } catch (final FtpException e) {
                failed = true;
                throw e;
            } finally {
                IOTools.close(src);

                // preserve the timestamp after the upload
                try {
                    if (failed == false) {
                        if (!isConnected()) {
                            connect();
                            reset();
                            setDir(homeDir);
                        }
                        if (getPreserveUploadTimestamp() && !interrupted()) {
                            final Date modDate = new Date(localFile.lastModified());
                            setFileTimestamp(remoteFile, modDate);
                            getDebugStream().println(strings[10] + remoteFile + strings[12] + modDate.toString() + "");
                        }
                    }
                } catch (final FtpException e) {
                    try {
                        final Date modDate = new Date(localFile.lastModified());
                        setFileModificationTime(remoteFile, modDate);
                        getDebugStream().println(strings[10] + remoteFile + strings[12] + modDate.toString() + "");
                    } catch (final FtpException te) {
                        getDebugStream().println(strings[10] + remoteFile + strings[11]);
                    }
                }
            }
        }
    }

    /**
     * Uploads a file to the server with the same name as locally.
     * @param localFile the physical local file.
     * @param append should be appended at the end of the remote file.
     * @throws FtpException if an error occurs.
     */
    public synchronized void upload(final File localFile, final boolean append) throws FtpException {
        upload(localFile, localFile.getName(), append);
    }

    /**
     * Upload the local file to the remote host file.
     *
     * @param localFile - The path to the source file.
     * @param remoteFile - The path and name of the destination file.
     * @exception FtpException If a problem occurs.
     */
    public synchronized void upload(final File localFile, final String remoteFile) throws FtpException {
        upload(localFile, remoteFile, false);
    }

    /**
     * Uploads localFile to the remotehost. Non-recursive.
     *
     * @param localFile - The file to send to the server.
     * @exception FtpException If a problem occurs.
     * @see #upload(File,boolean)
     */
    public synchronized void upload(final File localFile) throws FtpException {
        upload(localFile, false);
    }

    /**
     * Uploads the file under a temporary name derived from <code>remoteFile</code>, then
     * replaces the remote file of the local name with it.
     */
    public synchronized void upload(final String remoteFile, final File localFile) throws FtpException {
        if (StringTools.isValidString(remoteFile)) {
            final String tempName;
            if (remoteFile.startsWith("")) {
                tempName = localFile.getName() + remoteFile;
            } else {
                tempName = localFile.getName() + "" + remoteFile;
            }
            final String homeDir = getDir();
            upload(localFile, tempName);
            if (!isConnected()) {
                connect();
                reset();
                setDir(homeDir);
            }
            if (!interruptFlag) {
                final String localName = localFile.getName();
                try {
                    deleteFile(localName);
                } catch (final FtpException e) {
                    // do nothing as file may not be in dir yet
                }
                try {
                    renameFile(tempName, localName);
                } catch (final FtpException e) {
                }
            }
        } else {
            upload(localFile, false);
        }
    }

    public synchronized void upload(final String localFile, final String remoteFile, final boolean append)
        throws FtpException {
        final File src = new File(getLocalDir(), localFile);
        upload(src, remoteFile, append);
    }

    /**
     * Uploads a file of the local directory to the remote file.
     *
     * @param localFile the local file.
     * @param remoteFile the remote file.
     * @throws FtpException if an error occurs.
     */
    public synchronized void upload(final String localFile, final String remoteFile) throws FtpException {
        upload(localFile, remoteFile, false);
    }

    public synchronized void upload(final String localFile, final boolean append) throws FtpException {
        upload(localFile, localFile, append);
    }

    /**
     * Transmits the local file to the server with the same name.
     * Local filename is searched in the working local dir.
     *
     * @param localFile the name of a local file.
     * @exception FtpException If an error occurs while trying to upload the file.
     *
     * @see #upload(byte[],String)
     */
    public synchronized void upload(final String localFile) throws FtpException {
        upload(localFile, false);
    }

    /**
     * Uploads a byte array to the remote file.
     *
     * @exception FtpException If a problem occurs.
     * @param data bytes.
     * @param remoteFile remote file name.
     * @param append whether to append to the remote file.
     *
     * @see #resumeUpload(String,String,long)
     */
    public synchronized void upload(final byte[] data, final String remoteFile, final boolean append)
        throws FtpException {
        uploadStream(new ByteArrayInputStream(data), remoteFile, append, data.length, 0L, false);
    }

    /**
     * Uploads a byte array to the remote host file.
     *
     * @exception FtpException If a problem occurs.
     * @param data byte array.
     * @param remoteFile full path and name of the destination file.
     *
     * @see #resumeUpload(String,String,long)
     */
    public synchronized void upload(final byte[] data, final String remoteFile) throws FtpException {
        upload(data, remoteFile, false);
    }

    /**
     * Uploads an input stream to the remote host.
     *
     * @param is the input stream.
     * @param remoteFile the remote file name.
     * @param append will append the stream to the data.
     * @throws FtpException if an error occurs.
     */
    public synchronized void upload(final InputStream is, final String remoteFile, final boolean append)
        throws FtpException {
        int len;

        try {
            len = is.available();
        } catch (final IOException e) {
            len = -1;
        }

        uploadStream(is, remoteFile, append, len, 0L, false);
    }

    /**
     * Uploads an input stream to the remote host.
     *
     * @param is the input stream
     * @param remoteFile the remote file name
     * @throws FtpException if an error occurs.
     */
    public synchronized void upload(final InputStream is, final String remoteFile) throws FtpException {
        upload(is, remoteFile, false);
    }

    public synchronized void uploadDir(final File localDir) throws FtpException {
        uploadDir(localDir, null);
    }

    /**
     * Uploads a directory to the remote host. This will recurse through the
     * local directory and send any sub-directories found.
     *
     * @param localDir - The directory to upload.
     * @param remoteFolder - passed to {@link #upload(String, File)} for each file.
     * @exception FtpException If a problem occurs.
     */
    public synchronized void uploadDir(final File localDir, String remoteFolder)
        throws FtpException {
        Assert.notNull(localDir);
        Assert.isTrue(localDir.isDirectory(), strings[9] + localDir);
        Assert.isTrue(localDir.exists(), strings[9] + localDir);

        try {
            makeDir(localDir.getName());
        } catch (final FtpException dex) {
        }

        final String oldRemoteDir = currentDir;
        // The following line sets the destination dir
        // to be the same name as source directory
        setDir(localDir.getName());
        final File oldLocalDir = getLocalDir();
        setLocalDir(localDir);

        try {
            for (final Enumeration listEnum = getLocalDirListing(); listEnum.hasMoreElements() && !interrupted();) {
                final File localEntryName = (File) listEnum.nextElement();
                if (localEntryName.isFile()) { // is file, so just upload
                    upload(remoteFolder, localEntryName);
                } else if (!isDotDirectory(localEntryName)) {
                    // recursive uses same class, so leave conn stay open
                    uploadDir(localEntryName, remoteFolder);
                }
            }
        } finally {
            setDir(oldRemoteDir);
            setLocalDir(oldLocalDir);

            try {
                if (getPreserveUploadTimestamp()) {
                    final Date modDate = new Date(localDir.lastModified());
                    setFileTimestamp(localDir.getName(), modDate);
                    logger.fine(strings[17] + localDir.getName() + strings[12] + modDate.toString() + "");
                }
            } catch (final Exception te) {
                logger.fine(strings[17] + localDir.getName() + strings[16]);
            }
        }
    }

    /**
     * Uploads a directory to the remote host. This will recurse through the local directory and send any sub-directories found.
     *
     * @param localDir a local dir.
     * @param maxRetries is the number of retries.
     * @param verifyChecksum should the driver verify that the file is correctly uploaded
     * @throws FtpException if an error occurs.
     */
    public synchronized void uploadDir(final File localDir, final int maxRetries, final boolean verifyChecksum)
        throws FtpException {
        uploadDir(localDir, maxRetries, verifyChecksum, null);
    }

    public synchronized void uploadDir(final File localDir, final int maxRetries,
        final boolean verifyChecksum, final String remoteFolder) throws FtpException {
        uploadDir(localDir, maxRetries, 0, verifyChecksum, remoteFolder);
    }

    public synchronized void uploadDir(final File localDir, final int maxRetries, final boolean verifyChecksum, final String remoteFolder,
        final int threadCount) throws FtpException {
        uploadDir(localDir, maxRetries, 0, verifyChecksum, remoteFolder, threadCount);
    }

    /**
     * Creates the given (empty) local directories on the server, relative to the current remote directory.
     */
    private void createRemoteDirs(final Vector vDirs, final File localDirFile)
    throws FtpException {
        try {
            final Enumeration e = vDirs.elements();
            String homeDir = getDir();
            if (!homeDir.endsWith("") && !homeDir.endsWith("")) {
                homeDir += "";
            }
            while (e.hasMoreElements()) {
                // calculate the difference between the localDirFile and
                // the folder string.. create the difference folder in the
                // remote server
                final String folder = (String) e.nextElement();
                makeRemoteDirs(FileTools.getRelativePath(localDirFile,
                    new File(folder), false));
                // go back to the home directory
                // to work with the remaining folders
                setDir(homeDir);
            }
        } catch (final IOException e) {
            throw new FtpException(e.getMessage());
        }

    }

    public synchronized void uploadDir(final File localDir, final int maxRetries, final int retryInterval,
        final boolean verifyChecksum, final String remoteFolder, final int threadCount) throws FtpException {

        if (threadCount == 0 || threadCount == 1) {
            uploadDir(localDir, maxRetries, retryInterval, verifyChecksum, remoteFolder);
        } else if (threadCount < 0) {
            throw new FtpException(strings[43] + threadCount + strings[42]);
        } else {
            final String oldRemoteDir = getDir();
            if (!localDir.exists()) {
                throw new FtpException(strings[46] + localDir.getAbsolutePath() + strings[47]);
            }
            boolean dirUploaded = false;
            try {
                makeDir(localDir.getName());
            } catch (final FtpException dex) {
            }

            // the destination directory name become the same as source directory
            setDir(localDir.getName());

            final File oldLocalDir = getLocalDir();
            setLocalDir(localDir);

            // The files array will contain the list of files which will
            // need to be uploaded
            final Vector tempFileList = FileTools.listFiles(localDir);

            final String baseRemoteDir = getDir();

            // create also empty folders
            final Vector emptyFolders = FileTools.getEmptyDirList(localDir);
            createRemoteDirs(emptyFolders, localDir);

            int retryCount = 0;

            while (!dirUploaded && retryCount <= maxRetries && !interrupted()) {
                try {
                    uploadInParallel(baseRemoteDir, verifyChecksum, remoteFolder, tempFileList, localDir, threadCount);
                    dirUploaded = true;
                } catch (final Exception e) {
                    abortUploadThreads();
                    if (retryCount >= maxRetries) {
                        throw new FtpException(e.getMessage());
                    } else {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        } catch (final InterruptedException ex) {
                            ;
                        }

                        disconnect();
                        connect();
                    }
                }
                if (dirUploaded) {
                    setDir(oldRemoteDir);
                    setLocalDir(oldLocalDir);
                    break;
                }
                retryCount++;
            }
        }
    }

    /**
     * Spreads the files over threadCount upload threads, starts them and waits for them to finish.
     */
    private void uploadInParallel(String remoteDir, boolean verifyChecksum, String remoteFolder, Vector filesToUploadArray, File localDir,
        int threadCount) throws FtpException, IOException {
        uploadThreads.clear();
        uploadItemsByFile.clear();
        int inputSize = filesToUploadArray.size();

        Vector threadInput = new Vector();
        for (int i = 0; i < threadCount; i++) {
            threadInput.add(new Vector());
        }

        int index = 0;

        for (int j = 0; j < inputSize; j++) {
            if (index >= threadInput.size()) {
                index = 0;
            }

            Vector v = (Vector) threadInput.get(index);
            v.add(filesToUploadArray.get(j));
            threadInput.setElementAt(v, index);
            ++index;
        }

        // Now create the threads that will be needed
        for (int i = 0; i < threadInput.size(); i++) {
            Vector v = (Vector) threadInput.get(i);

            if (v.size() == 0) {
                continue;
            }

            FtpsUploadItem ti = new FtpsUploadItem(this, remoteFolder, v, remoteDir, localDir, verifyChecksum);
            uploadThreads.add(ti);

            for (int j = 0; j < v.size(); j++) {
                uploadItemsByFile.put(v.get(j).toString(), ti);
            }
        }

        // start the threads
        for (int i = 0; i < uploadThreads.size(); i++) {
            ((FtpsUploadItem) uploadThreads.get(i)).start();
        }

        // wait for a thread to finish and go to the next
        for (int i = 0; i < uploadThreads.size(); i++) {
            FtpsUploadItem ti = (FtpsUploadItem) uploadThreads.get(i);

            // Time to clean up current upload threads in the event of an interruption.
            if (interrupted()) {
                abortUploadThreads();
                break;
            }

            if (ti.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (final Exception ex) {
                    ;
                }
                --i;
            }
        }
    }

    public void abortUploadThread(final String localFileName) {
        FtpsUploadItem uploadItem = uploadItemsByFile.get(localFileName);
        uploadItem.interruptTransfer();
    }

    public void abortUploadThreads() {
        for (int i = 0; i < uploadThreads.size(); i++) {
            ((FtpsUploadItem) uploadThreads.get(i)).cancelTransfer();
        }
    }

    /**
     * Returns the count of the files at a specified remote folder and all of its subfolders.
     *
     * @param remotePath The remote path
     * @return the file count
     */
    public synchronized int getRecursiveDirectoryFileCount(final String remotePath) {
        int fileCount = 0;

        try {
            final String oldRemoteDir = getDir();

            setDir(remotePath);
            final Vector tempFileList = getRemoteFileList("");
            fileCount = tempFileList.size();

            setDir(oldRemoteDir);
        } catch (final FtpException fex) {
        }

        return fileCount;
    }

    /**
     * Returns the size of a specified remote folder including its subfolders.
     *
     * @param remotePath The remote path
     * @return the folder size
     */
    public synchronized long getRecursiveDirectorySize(final String remotePath) {
        long remoteDirectorySize = 0;

        try {
            final String oldRemoteDir = getDir();

            setDir(remotePath);

            final Vector remoteFiles = getRemoteFileList("");

            for (int i = 0; i < remoteFiles.size(); i++) {
                remoteDirectorySize += getFilesize(remoteFiles.elementAt(i).toString());
            }

            setDir(oldRemoteDir);
        } catch (final FtpException fex) {
        }

        return remoteDirectorySize;
    }

    /**
     * Uploads the entire local directory including
     * sub-directories to the remote current working directory on the ftp host.
     *
     * @param  localDir - The local directory whose files
     *                             will be uploaded.
     * @param  maxRetries - The maximum number of retries.
     * @param  retryDelay - The delay in seconds before each retry.
     * @param  verifyChecksum - whether to verify the checksum of each file.
     * @param  remoteFolder - passed to {@link #upload(String, File)} for each file.
     *
     * @exception FtpException If a problem occurs.
     */
    public synchronized void uploadDir(final File localDir, final int maxRetries, final int retryDelay, final boolean verifyChecksum,
        final String remoteFolder)
        throws FtpException {
        Assert.notNull(localDir);
        Assert.isTrue(localDir.isDirectory(), strings[9] + localDir);
        Assert.isTrue(localDir.exists(), strings[9] + localDir);
        boolean dirUploaded = false;

        final String oldRemoteDir = currentDir;

        try {
            makeDir(localDir.getName()); // remote current working directory
        } catch (final FtpException dex) {
        }

        // the destination directory name become the same as source directory
        setDir(localDir.getName());

        final File oldLocalDir = getLocalDir();
        setLocalDir(localDir);

        // The files array will contain the list of files which will
        // need to be uploaded
        final Vector tempFileList = FileTools.listFiles(localDir);

        // create the empty directories on the server side
        final Vector emptyFolders = FileTools.getEmptyDirList(localDir);
        createRemoteDirs(emptyFolders, localDir, currentDir);

        final String baseRemoteDir = currentDir;

        int retryCount = 0;

        while (!dirUploaded && retryCount <= maxRetries && !interrupted()) {
            try {
                uploadFiles(baseRemoteDir, verifyChecksum, remoteFolder, tempFileList, localDir);
                dirUploaded = true;
            } catch (final Exception e) {
                if (retryCount >= maxRetries) {
                    throw new FtpException(e.getMessage());
                } else {
                    try {
                        Thread.sleep(retryDelay * 1000);
                    } catch (final InterruptedException ex) {
                        ;
                    }

                    disconnect();
                    connect();
                }
            }
            if (dirUploaded) {
                setDir(oldRemoteDir);
                setLocalDir(oldLocalDir);
                break;
            }
            retryCount++;
        }
    }

    /**
     * Uploads the files in the filesToUploadArray into the matching remote directories,
     * removing each from the list once it is done.
     *
     * @param localDir The local base directory
     */
    private void uploadFiles(final String baseRemoteDir, final boolean verifyChecksum, final String remoteFolder,
        Vector filesToUploadArray, File localDir) throws FtpException, IOException {
        while (filesToUploadArray.size() > 0 && !interrupted()) {
            final String currentFile = (String) filesToUploadArray.elementAt(0);
            final File currentFileFile = new File(currentFile);

            final String baseDir = FileTools.getRelativePath(localDir,
                currentFileFile);

            final String targetDir = joinPath(baseRemoteDir, baseDir);

            if (baseDir != null && !baseDir.equals("")) {
                try {
                    setDir(targetDir);
                } catch (final Exception ex) {
                    // targetDir does not exist, create it
                    setDir(baseRemoteDir);
                    makeRemoteDirs(baseDir);
                }
            }
            if (currentFileFile.isFile()) {
                upload(remoteFolder, currentFileFile);
                if (currentFileFile.length() > 0 && verifyChecksum && isFeatureSupported(strings[5])) {
                    String remoteDirSum = currentDir;
                    if (!remoteDirSum.endsWith("")
                        && !remoteDirSum.endsWith("")) {
                        remoteDirSum += "";
                    }
                    if (!checksum(currentFileFile,
                        remoteDirSum + currentFileFile.getName())) {
                        throw new FtpException(strings[6]);
                    }
                }
            }
            filesToUploadArray.remove(currentFile);
        }
    }

    /**
     * Join the child to the parent path.
     *
     * @param parent parent path.
     * @param child the relative path of the child.
     * @return the joined path.
     */
    private String joinPath(final String parent, final String child) {
        if (parent.endsWith("")) {
            return parent + child;
        } else {
            return parent + "" + child;
        }
    }

    private boolean pathsMatch(final String localDirPath,
        final String serverDirPath) {
        if (localDirPath.equals(serverDirPath)) {
            return true;
        } else if (localDirPath.endsWith("")
            && !serverDirPath.endsWith("")) {
            if (localDirPath.substring(0, localDirPath.lastIndexOf(""))
                .equals(serverDirPath)) {
                return true;
            } else {
                return false;
            }
        } else if (serverDirPath.endsWith("")
            && !localDirPath.endsWith("")) {
            if (serverDirPath.substring(0, serverDirPath.lastIndexOf(""))
                .equals(localDirPath)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same as {@link #uploadUnique(File)} for a file path.
     *
     * @param localFile the local filename.
     * @return the remote file name where data is stored.
     * @throws FtpException if an error occurs.
     */
    public synchronized String uploadUnique(final String localFile) throws FtpException {
        return uploadUnique(new File(localFile));
    }

    /**
     * Same as {@link #uploadUnique(File, boolean)} for a file path.
     *
     * @param localFile the local filename.
     * @param taintedFilename whether to pass the local name to the server.
     * @return the remote file name where data is stored.
     * @throws FtpException  if an error occurs.
     */
    public synchronized String uploadUnique(final String localFile, final boolean taintedFilename) throws FtpException {
        return uploadUnique(new File(localFile), taintedFilename);
    }

    /**
     * Uploads the file and lets the server generate a unique name for it.
     * The local file is kept.
     *
     * @param localFile the local file.
     * @return the name of the remote file name on the server where data is saved into.
     * @throws FtpException if an error occurs.
     */
    public synchronized String uploadUnique(final File localFile) throws FtpException {
        return uploadUnique(localFile, true);
    }

    /**
     * Uploads the file and lets the server generate a unique name for it.
     * The local file is kept.
     *
     * @param localFile the file to be uploaded.
     * @param taintedFilename whether to pass the local name to the server.
     * @return the name of the remote file name on the server where data is saved into.
     * @throws FtpException if an error occurs.
     */
    public synchronized String uploadUnique(final File localFile, final boolean taintedFilename) throws FtpException {
        final InputStream src = openFileInput(localFile);
        if (taintedFilename) {
            return uploadUnique(src, localFile.getName());
        } else {
            return uploadUnique(src, null);
        }
    }

    /**
     * Uploads an input stream under a name generated by the server.
     *
     * @param is input stream.
     * @param taintedFilename the name passed to the server, may be null.
     * @throws FtpException if an error occurs.
     */
    public synchronized String uploadUnique(final InputStream is, final String taintedFilename) throws FtpException {
        return uploadStream(is, taintedFilename, false, 0L, 0L, true);
    }

    /**
     * Fires an FTP event to all listeners.
     *
     * @param e Event to be delivered.
     */
    protected void fireEvent(final FtpEvent e) {
        for (final FtpListener listener : (LinkedList<FtpListener>) listeners) {
            e.accept(listener);
        }
    }

    /**
     * Returns true if listeners have been registered.
     *
     * @return true if there are registered listeners.
     */
    protected synchronized boolean hasListeners() {
        return listeners.size() > 0;
    }

    private static boolean isDotDirectory(final File file) {
        return isDotDirectory(file.getName());
    }

    private static boolean isDotDirectory(final FtpFile file) {
        return isDotDirectory(file.getFilename());
    }

    private static boolean isDotDirectory(final String name) {
        return name.equals(CURRENT_DIR) || name.equals(UP_DIR);
    }

    /**
     * Reduces a directory path to its last name.
     */
    private static String normalizePath(final String filename) {
        String normalizedDir = filename.trim();

        if (normalizedDir.startsWith("")) {
            normalizedDir = normalizedDir.substring(1, normalizedDir
                .lastIndexOf(""));
        }

        if (normalizedDir.equals("") || normalizedDir.equals("")) {
            // will just create dir here
        } else {
            if (normalizedDir.endsWith("")
                || normalizedDir.endsWith("")) {
                normalizedDir = normalizedDir.substring(0, normalizedDir
                    .length() - 1);
            }
            if (normalizedDir.indexOf("") != -1) {
                normalizedDir = normalizedDir.substring(normalizedDir
                    .lastIndexOf("") + 1);
            } else if (normalizedDir.indexOf("") != -1) {
                normalizedDir = normalizedDir.substring(normalizedDir
                    .lastIndexOf("") + 1);
            }
        }

        return normalizedDir;
    }

    private static InputStream openFileInput(final File localFile) throws FtpException {
        InputStream src = null;
        try {
            src = new FileInputStream(localFile);
        } catch (final FileNotFoundException e) {
            throw new FtpException(e.getMessage(), e);
        }
        return src;
    }

    private static OutputStream openFileOutput(final File dstFile) throws FtpException {
        try {
            return new FileOutputStream(dstFile);
        } catch (final Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Resolves a name against a local directory and requires the result to lie within it.
     */
    private static File localTarget(final File base, final String name) throws FtpException {
        final File target = new File(base, name);
        final Path basePath = base.getAbsoluteFile().toPath().normalize();
        if (!target.getAbsoluteFile().toPath().normalize().startsWith(basePath)) {
            throw new FtpException("Local path outside " + base + ": " + name);
        }
        return target;
    }

    /**
     * Gets the status of the folder whether it is empty or not.
     *
     * @param remoteFile a file name (this must be a directory).
     * @return boolean the result.
     * @throws FtpException if an error occurs.
     */
    private boolean isEmptyDirectory(final FtpFile remoteFile) throws FtpException {
        boolean emptyDir = true;

        final String oldRemoteDir = currentDir;
        setDir(remoteFile.getFilename());

        for (final Enumeration e = getDirListing(); e.hasMoreElements();) {
            final FtpFile file = (FtpFile) e.nextElement();
            // directory not empty - we have entries!
            if (!isDotDirectory(file)) {
                emptyDir = false;
                break;
            }
        }
        setDir(oldRemoteDir);

        return emptyDir;
    }

    private String computeChecksum(final InputStream localInput) throws FtpException {
        try {
            final CRCComputer comp = new CRCComputer();
            return Long.toHexString(comp.compute(localInput,
                localInput.available()));
        } catch (final Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Public method for retrieving the local checksum
     *
     * @param localFile a local file name.
     * @return String the checksum.
     * @throws FtpException if an error occurs.
     */
    public String getLocalChecksum(final File localFile) throws FtpException {
        FileInputStream localInput = null;
        try {
            localInput = new FileInputStream(localFile);
            return computeChecksum(localInput);
        } catch (final IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IOTools.close(localInput);
        }
    }

    /**
     * Lists the empty directories below the current remote directory, prefixed with startDir.
     *
     * @param startDir - prefix for the returned paths.
     * @return the empty directory paths
     * @throws FtpException if an error occurs.
     */
    private Vector listFilesRecursively(final String startDir) throws FtpException {
        Vector files = new Vector();

        FtpFile remoteEntryName;
        final Enumeration listEnum = getDirListing();

        String oldDir;
        String startDirWithDelimiter = startDir;

        if (!startDirWithDelimiter.endsWith("")
            && !startDirWithDelimiter.endsWith("")) {
            startDirWithDelimiter += "";
        }

        while (listEnum.hasMoreElements()) {
            remoteEntryName = (FtpFile) listEnum.nextElement();

            if (remoteEntryName.isDirectory() && !isDotDirectory(remoteEntryName)) {
                if (isEmptyDirectory(remoteEntryName)) {
                    files.add(startDirWithDelimiter + remoteEntryName.getFilename());
                } else {
                    oldDir = currentDir;
                    setDir(remoteEntryName.getFilename());
                    files.addAll(listFilesRecursively(startDirWithDelimiter + remoteEntryName.getFilename()));
                    setDir(oldDir);
                }
            }
        }

        return files;
    }

    /**
     * Retrieves the remote file checksum
     *
     * @param remoteFile a remote file.
     * @return String the checksum in a String format.
     * @throws FtpException if an error occurs.
     */
    public String getRemoteFileChecksum(final String remoteFile) throws FtpException {
        if (isFeatureSupported(strings[5])) {
            final String command = strings[19] + remoteFile;
            String reply = "";
            try {
                reply = issueCommandCheck(command);
            } catch (final FtpException ex) {
                // retry once in another form when the argument contains spaces
                final int firstSpace = command.indexOf(" ");
                if (command.substring(firstSpace + 1, command.length()).indexOf(" ") == -1) {
                    throw ex;
                } else {
                    final String newCommand = command.substring(0, firstSpace + 1)
                        + "" + command.substring(firstSpace + 1, command.length()) + "";
                    reply = issueCommandCheck(newCommand);
                }
            }
            final StringTokenizer st = new StringTokenizer(reply);
            st.nextToken();
            final String cs = st.nextToken();
            return cs;
        } else {
            throw new FtpException(strings[20]);
        }
    }

    /**
     * Lists the files below the current remote directory recursively, each prefixed with
     * the remote directory that holds it.
     *
     * @param pathVar - not used
     * @return Vector - the remote file paths
     * @throws FtpException if an error occurs.
     */
    public synchronized Vector getRemoteFileList(final String pathVar) throws FtpException {

        FtpFile remoteEntryName;
        final Enumeration listEnum = getDirListing();
        final Vector fileNamesList = new Vector();

        String oldDir;
        String dirPrefix = currentDir;
        if (!dirPrefix.endsWith("") && !dirPrefix.endsWith("")) {
            dirPrefix += "";
        }

        while (listEnum.hasMoreElements()) {
            remoteEntryName = (FtpFile) listEnum.nextElement();

            // not dotdir, so recurse

            if (remoteEntryName.isDirectory()) {
                if (!isDotDirectory(remoteEntryName)) {
                    oldDir = currentDir;
                    setDir(remoteEntryName.getFilename());
                    fileNamesList.addAll(getRemoteFileList(dirPrefix));
                    setDir(oldDir);
                }
            } else {
                fileNamesList.add(dirPrefix
                    + remoteEntryName.getFilename());
            }
        }

        return fileNamesList;
    }

    /**
     * Returns the input stream of the data socket, decompressing it when compression is active.
     */
    private InputStream openDataInput(final Socket socket) throws IOException {
        if (!isCompressionActive()) {
            return socket.getInputStream();
        } else {
            inflaterStream = new InflaterInputStream(socket.getInputStream());
            return inflaterStream;
        }
    }

    /**
     * Sets the representation type.
     *
     * @param rep Representation type: AUTO, ASCII or BINARY.
     * @exception FtpException If an error occurs.
     */
    private synchronized void setRepresentation(final int rep)
        throws FtpException {
        String command;

        switch (rep) {
            case AUTO:
                break;

            case ASCII:

                if (rep != representationType) {
                    command = "";
                    client.representationType(command);
                }
                break;

            case BINARY:

                if (rep != representationType) {
                    command = "";
                    client.representationType(command);
                }
                break;

            default:
                throw new FtpException(strings[39] + rep);
        }

        representationType = rep;
    }

    private boolean verifyChecksum(final InputStream localFile,
        final String remoteFile)
        throws FtpException {
        try {
            final String ourChecksum = computeChecksum(localFile);
            final String theirChecksum = getRemoteFileChecksum(remoteFile);
            return ourChecksum.equalsIgnoreCase(theirChecksum);
        } catch (final Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Closes the Deflater stream.
     */
    private void closeDeflater() {
        try {
            deflaterStream.finish();
            deflaterStream.close();
        } catch (final Exception ex) {
            ;
        }
        deflaterStream = null;
    }

    private void closeInflater() {
        try {
            inflaterStream.close();
        } catch (final Exception ex) {
            ;
        }
        inflaterStream = null;
    }

    /**
     * Deletes a remote directory with its content.
     *
     * @param strDirectory Path of directory to delete recursively
     * @throws FtpException
     */
    private void deleteRemoteDirRecursive(final String strDirectory)
        throws FtpException {
        final String oldRemoteDir = currentDir;
        setDir(strDirectory);

        try {
            for (final Enumeration listEnum = getDirListing(CURRENT_DIR); listEnum.hasMoreElements();) {
                final FtpFile remoteEntryName = (FtpFile) listEnum.nextElement();
                final String strFileEntry = remoteEntryName.getFilename();

                if (!remoteEntryName.isDirectory()) { // is file, so just delete
                    deleteFile(strFileEntry);
                } else if (!isDotDirectory(remoteEntryName)) {
                    // recursive uses same class, so leave conn stay open
                    deleteDir(strFileEntry, true);
                }
            }
        } finally {
            setDir(oldRemoteDir);
        }

        if (!isDotDirectory(strDirectory)) {
            deleteDir(strDirectory);
        }
    }

    private void transferDownload(final OutputStream os, final String remoteFile, final long offset) throws FtpException {
        ensureConnected();
        long size = 0;
        if (transferMode instanceof AutoMode) {
            switchModeForFile(remoteFile);
        }
        try {
            size = getFilesize(remoteFile);
        } catch (final FtpException ex) {
            if (errorOnSizeCommand) {
                throw ex;
            }
        }
        configureDataConnection();
        if (offset > 0) {
            client.restart(Long.toString(offset));
        }
        Socket socket = client.retrieve(remoteFile);
        try {
            InputStream is = openDataInput(socket);
            final long startTime = System.currentTimeMillis();
            final long numBytesTransfered = transferMode.transmit(is, os, remoteFile, 1, size, offset);

            final long transferTime = System.currentTimeMillis() - startTime;
            fireEvent(new FtpDownloadEvent(this, remoteFile, currentDir, "", numBytesTransfered, transferTime));
        } catch (final IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (isCompressionActive() && inflaterStream != null) {
                closeInflater();
            }
            IOTools.close(socket);
            readPendingResponse();
        }
    }

    /**
     * Ensure we are connected.
     *
     * @throws IllegalStateException - if we're not connected.
     */
    private void ensureConnected() {
        if (client == null || client.isClosed() == true) {
            throw new IllegalStateException(strings[38]);
        }
    }

    /**
     * Ensure we are not connected.
     *
     * @throws IllegalStateException - if we are connected.
     */
    private void ensureNotConnected() {
        if (isConnected()) {
            throw new IllegalStateException(strings[26]);
        }
    }

    private void initDefaultLocalDir() {
        String curDir = "";
        try {
            final File f = new File("");
            curDir = f.getCanonicalPath().replace('\\', '/');
        } catch (final IOException ioex) {
        }
        localDir = new File(curDir);
    }

    /**
     * Creates the given (empty) local directories on the server, relative to homeDir.
     */
    private void createRemoteDirs(final Vector vDirs,
        final File localDirFile,
        final String homeDir)
    throws FtpException {
        try {
            final Enumeration e = vDirs.elements();
            String hDir = homeDir;
            if (!hDir.endsWith("") && !hDir.endsWith("")) {
                hDir += "";
            }
            while (e.hasMoreElements()) {
                // calculate the difference between the localDirFile and
                // the folder string.. create the difference folder in the
                // remote server
                final String folder = (String) e.nextElement();
                makeRemoteDirs(FileTools.getRelativePath(localDirFile,
                    new File(folder), false));
                // go back to the home directory to work with the remaining folders

                setDir(hDir);
            }
        } catch (final IOException e) {
            throw new FtpException(e.getMessage());
        }
    }

    /**
     * Creates the local directories for the given paths, relative to localDirFile.
     *
     * @param filesToDownload - the paths to create.
     * @param localDirFile - the base the paths are relative to
     */
    private void createLocalDirs(final Vector filesToDownload,
        final File localDirFile)
        throws FtpException {
        File currentDirFile;
        String relativePath;
        final Enumeration listEnum = filesToDownload.elements();

        while (listEnum.hasMoreElements()) {
            final String currentFile = (String) listEnum.nextElement();
            currentDirFile = new File(currentFile);
            try {
                relativePath = FileTools.getRelativePath(localDirFile, currentDirFile, false);
            } catch (final IOException ex) {
                throw new FtpException(ex.getMessage());
            }
            if (relativePath != null && !relativePath.equals("")) {
                localTarget(getLocalDir(), relativePath);
                makeLocalDir(relativePath);
            }
        }
    }

    /**
     * Creates each part of the path on the server, changing into it; existing parts are kept.
     *
     * @param directory the relative path
     */
    private void makeRemoteDirs(final String directory) throws FtpException {
        final File f = new File(directory);

        // recurse until no more parents
        if (f.getParent() != null) {
            makeRemoteDirs(f.getParent());
        }

        final String strFileName = f.getName();

        try {
            if (strFileName != null && !strFileName.equals("")) {
                makeDir(strFileName);
            }
        } catch (final FtpException e) {
        }

        setDir(strFileName);
    }

    /**
     * Closes the file, ignoring errors.
     */
    private static void closeFile(final RandomAccessFile raf) {
        try {
            raf.close();
        } catch (final Exception e) {
            ;
        }
    }

    /**
     * Switches the representation type according to the MIME type of the file.
     */
    private synchronized void switchModeForFile(String filename)
        throws FtpException {
        final MimetypesFileTypeMap mapper = new MimetypesFileTypeMap();
        final String type = mapper.getContentType(filename);

        try {
            final MimeType mt = new MimeType(type);
            final boolean isText = mt.getPrimaryType().equals(strings[29]);
            if (isText && representationType == BINARY) {
                setRepresentation(ASCII);
            } else if (!isText && representationType != BINARY) {
                setRepresentation(BINARY);
            }
        } catch (final Exception ex) {
            throw new FtpException(strings[30], ex);
        }
    }

    private void quit() {
        try {
            client.quit();
        } catch (final Exception e) {
        }
    }

    /**
     * Sets the data channel port range end used for the FTP active connection.
     *
     * @param portEnd data port end.
     */
    private synchronized void setDataPortEnd(final int portEnd) {
        if (portEnd < dataPortStart) {
            throw new IllegalArgumentException(strings[25]);
        }

        dataPortEnd = portEnd;
    }

    /**
     * Sets the data channel port range start used for the FTP active connection.
     *
     * @param portStart
     */
    private synchronized void setDataPortStart(final int portStart) {
        if (portStart > dataPortEnd) {
            throw new IllegalArgumentException(strings[3]);
        }

        dataPortStart = portStart;
    }

    /**
     * Is the compression active
     */
    private boolean isCompressionActive() {
        return compression && compressionActive;
    }

    /**
     * Tells whether a proxy is in use, passed on when opening passive data connections.
     */
    private boolean isProxyInUse() {
        return proxyHostname != null || (username != null && username.indexOf("") != -1);
    }

    /**
     * Creates a Reader for data connections, using the wire encoding if set.
     */
    private InputStreamReader createReader(final InputStream is) throws FtpException {
        try {
            if (encodingWire != null && encodingWire.length() > 0) {
                return new InputStreamReader(is, encodingWire);
            } else {
                return new InputStreamReader(is);
            }
        } catch (final Exception e) {
            // May be thrown if encoding unknown
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void configureDataConnection() throws FtpException {
        if (passive) {
            client.passive(isProxyInUse());
        } else {
            client.dataPort(dataPortStart, dataPortEnd);
        }
    }

    /**
     * Reads all lines of a listing from the data socket.
     */
    private Vector readListing(final Socket socket) throws FtpException {
        BufferedReader breader = null;
        try {
            InputStream dataIn = openDataInput(socket);
            breader = new BufferedReader(createReader(dataIn));
            final Vector lineItems = new Vector();
            for (String line = breader.readLine(); line != null; line = breader.readLine()) {
                lineItems.addElement(line);
            }
            return lineItems;
        } catch (final IOException e) {
            if (e instanceof SSLHandshakeException) {
                // a handshake failure is treated as an empty listing
                return new Vector();
            } else {
                throw new FtpException(e.getMessage(), e);
            }
        }
        finally {
            if (isCompressionActive() && inflaterStream != null) {
                closeInflater();
            }
            IOTools.close(breader);
            IOTools.close(socket);
            readPendingResponse();
        }
    }

    /**
     * Reads the final reply if the last one was only preliminary.
     */
    private void readPendingResponse() {
        try {
            if (client.getLastResponse().getCode() < 200) {
                client.readResponse();
            }
        } catch (FtpException e) {
        }
    }

    /**
     * Returns the base name from the path given.
     */
    private synchronized String getBaseName(final String pathName) {
        String baseName = "";
        int index = 0;
        // strip off the path
        for (index = pathName.length() - 1; index > 0;) {
            if ((pathName.charAt(index - 1)) != '/') {
                index--;
            } else {
                break;
            }
        }
        baseName = pathName.substring(index, pathName.length());
        return baseName;
    }

    /**
     * Finds the generated file name in the server response: the first token that contains
     * the base name of <code>baseName</code>, otherwise the last token.
     *
     * @param response the server response string
     * @param baseName the name passed to the server, may be null
     */
    private synchronized String findListingToken(final String response, final String baseName) {
        String finalStringToReturn = "";

        if (baseName != null && response != null) {
            final String tempBaseName = getBaseName(baseName);
            final java.util.StringTokenizer savedTokens = new java.util.StringTokenizer(response);

            // iterate to locate the token the contains the base file name
            while (savedTokens.hasMoreElements()) {
                final String piece = (String) savedTokens.nextElement();
                if (piece.indexOf(tempBaseName) != -1) {
                    finalStringToReturn = piece;
                    break;
                }
            }
            // no token contains the name, so take the last token
            if (finalStringToReturn.equals("")) {
                final java.util.StringTokenizer resp = new java.util.StringTokenizer(response);

                while (resp.hasMoreElements()) {
                    finalStringToReturn = (String) resp.nextElement();
                }
            }
        } else if (baseName == null && response != null) {
            final java.util.StringTokenizer resp = new java.util.StringTokenizer(response);

            while (resp.hasMoreElements()) {
                finalStringToReturn = (String) resp.nextElement();
            }
        }

        if (finalStringToReturn.endsWith("")) {
            // strip last char
            finalStringToReturn = finalStringToReturn.substring(0, finalStringToReturn.length() - 1);
        }

        return finalStringToReturn;
    }

    private void enableCompression() throws FtpException {
        if (isFeatureSupported(strings[40])) {
            client.sendCommand(strings[40]);
            readResponse();
            compressionActive = true;
        }
    }

    private void detectFileParser() {
        try {
            if (fileParser != null) {
                return;
            }
            final String system = getSystemType();

            final StringTokenizer st = new StringTokenizer(system);
            final String os = st.nextToken();
            if (os.equalsIgnoreCase(strings[34])) {
                setFtpFileParser(new NTParser());
            } else if (os.equalsIgnoreCase(strings[36])) {
                setFtpFileParser(new VMSParser());
            } else if (os.equalsIgnoreCase(strings[35])) {
                setFtpFileParser(new AS400Parser());
            } else {
                setFtpFileParser(new UnixParser());
            }
        } catch (final Exception e) {
            setFtpFileParser(new UnixParser());
        }
    }

    /**
     * Returns the integer representing a byte decoded with a character set and encoded with another.
     *
     * @param b data
     * @param fromEnc data encoding
     * @param toEnc destination encoding
     * @return the converted byte
     */
    private static int convertByte(final int b, final String fromEnc, final String toEnc) throws IOException {
        if (fromEnc == null || toEnc == null || fromEnc.length() == 0 || toEnc.length() == 0) {
            return b;
        }
        if (fromEnc.equalsIgnoreCase(toEnc) == true) {
            return b;
        } else {
            final byte[] bytes = new byte[1];
            bytes[0] = (byte) b;
            final String s = new String(bytes, fromEnc);
            final byte b2 = s.getBytes(toEnc)[0];
            return b2;
        }
    }

    private String uploadStream(final InputStream is, final String remoteFile,
        final boolean append, long size, final long position,
        final boolean taintedFilename)
        throws FtpException {
        Socket dataSocket = null;
        OutputStream dos = null; // handles bytes -> network

        if (transferMode instanceof AutoMode) {
            switchModeForFile(remoteFile);
        }
        try {
            configureDataConnection();

            if (taintedFilename) {
                dataSocket = client.storeUnique(remoteFile);
            } else if (append) {
                dataSocket = client.append(remoteFile);
            } else {
                dataSocket = client.store(remoteFile);
            }
            dos = dataSocket.getOutputStream();

            if (taintedFilename) {
                transferUpload(is, dos, findListingToken(client.getLastResponse()
                    .toString(), remoteFile), size,
                    position);
                return findListingToken(client.getLastResponse().toString(),
                    remoteFile);
            } else {
                transferUpload(is, dos, remoteFile, size, position);
                return client.getLastResponse().toString();
            }
        } catch (final FtpException e) {
            throw e;
        } catch (final IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (isCompressionActive() && deflaterStream != null) {
                closeDeflater();
            }
            IOTools.close(dataSocket);
            readPendingResponse();
        }
    }

    private void transferUpload(final InputStream is, final OutputStream os, final String remoteFile, final long size, final long position)
        throws FtpException {
        long numBytesTransfered = 0L;
        long transferTime = 0L;

        if (isCompressionActive()) {
            OutputStream dos = null; // handles bytes -> network

            dos = deflaterStream = new DeflaterOutputStream(os);
            final long startTime = System.currentTimeMillis();
            numBytesTransfered = transferMode.transmit(is, dos, remoteFile, 0, size, position);
            transferTime = System.currentTimeMillis() - startTime;
        } else {
            final long startTime = System.currentTimeMillis();
            numBytesTransfered = transferMode.transmit(is, os, remoteFile, 0, size, position);
            transferTime = System.currentTimeMillis() - startTime;
        }
        fireEvent(new FtpUploadEvent(this, remoteFile, currentDir, "",
            numBytesTransfered, transferTime));
    }

    /**
     * Gets the current Account.
     */
    public synchronized String getAccount() {
        return account;
    }

    /**
     * Sets the current Account.
     * @param account
     */
    public void setAccount(final String account) {
        this.account = account;
    }

    private Matcher compileFilter(final String pattern) throws FtpException {
        Matcher mFilter;
        try {
            if (StringTools.isValidString(pattern)) {
                mFilter = matcherFactory.create(pattern);
            } else {
                mFilter = new PositiveMatcher();
            }
        } catch (final Exception ex) {
            throw new FtpException(ex);
        }
        return mFilter;
    }

    private static char[] decodeChars(final String s) {
        final char[] chars = s.toCharArray();
        if(chars.length < 2) chars[0] ^= 0x41;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch(i%5) {
                case 0:
                    chars[i] ^= 0x1b;
                    break;
                case 1:
                    chars[i] ^= 0x3a;
                    break;
                case 2:
                    chars[i] ^= 0x4c;
                    break;
                case 3:
                    chars[i] ^= 0x39;
                    break;
                default:
                    chars[i] ^= 0x41;
                    break;
            }
        }
        return new String(chars).intern();
    }

    private class TextMode extends TransferMode {

        /** Index 0: the wire line separator; index 1: the system property key of the local one. */
        private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

        public TextMode() {
            super(ASCII);
        }

        @Override
        public long transmit(final InputStream is, final OutputStream os, final String remoteFile,
            final int direction, final long total, final long offset)
            throws FtpException {
            try {
                final String systemLineSeparator = System.getProperties().getProperty(strings[1]);
                long numBytesTransfered = 0L;
                int bytesRead;
                byte[] systemLineSeparatorBytes = null;
                byte[] characterLineSeparatorBytes = null;

                // determine in which direction the line separators are converted
                if (direction == 0) { // UPLOAD
                    systemLineSeparatorBytes = systemLineSeparator.getBytes();
                    characterLineSeparatorBytes = strings[0].getBytes();
                } else { // DOWNLOAD
                    systemLineSeparatorBytes = strings[0].getBytes();
                    characterLineSeparatorBytes = systemLineSeparator.getBytes();
                }

                if (total == 0) {
                    fireEvent(new FtpProgressEvent(Ftps.this, remoteFile, currentDir, currentDir, direction,
                        numBytesTransfered + offset, 0, total));
                }
                // marks the char index compared in the line separator string
                int found = 0;
                long nextFlush = numBytesTransfered + blockTransferSize;

                // now iterate over the bytes testing whether
                // a byte matches the next char of the
                // line separator
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                String localPathValue = "";
                if (Ftps.this.currentLocalFile != null) {
                    localPathValue = Ftps.this.currentLocalFile.getAbsolutePath();
                }
                while ((bytesRead = is.read()) != -1 && !interrupted()) {
                    if (bytesRead == systemLineSeparatorBytes[found]) {
                        ++found;

                        if (found == systemLineSeparatorBytes.length) {
                            baos.write(characterLineSeparatorBytes);
                            numBytesTransfered += characterLineSeparatorBytes.length;
                            found = 0;
                        }
                    } else {
                        // pass on the bytes of a partial line separator unchanged
                        if (found > 0) {
                            baos.write(systemLineSeparatorBytes, 0, found);
                            numBytesTransfered += found;
                            found = 0;
                        } else if (direction == 0) {
                            bytesRead = convertByte(bytesRead, encodingDisk, encodingWire);
                        } else {
                            bytesRead = convertByte(bytesRead, encodingWire, encodingDisk);
                        }

                        baos.write(bytesRead);

                        // increase the transferred bytes counter
                        numBytesTransfered += 1;
                    }
                    // time to flush bytes to the output
                    if (numBytesTransfered >= nextFlush) {
                        final byte[] buf = baos.toByteArray();
                        os.write(baos.toByteArray());
                        os.flush();
                        baos.reset();
                        if (Ftps.this.hasListeners()) {
                            fireEvent(new FtpProgressEvent(this, remoteFile, localPathValue, direction,
                                numBytesTransfered + offset, buf.length, total));

                            nextFlush = numBytesTransfered + blockTransferSize;
                        }
                    }
                }
                // flush remaining bytes
                final byte[] buf = baos.toByteArray();

                if (buf != null && buf.length > 0) {
                    os.write(buf);
                    baos.reset();
                }

                os.flush();

                fireEvent(new FtpProgressEvent(this, remoteFile, remoteFile, localPathValue, direction,
                    numBytesTransfered + offset, buf.length, total));

                return numBytesTransfered;
            } catch (final IOException e) {
                if (e instanceof SSLHandshakeException) {
                    // a handshake failure ends the transfer with zero bytes reported
                    return 0;
                } else {
                    throw new FtpException(e.getMessage(), e);
                }
            }
        }

        private static char[] decodeChars(final String s) {
            final char[] chars = s.toCharArray();
            if(chars.length < 2) chars[0] ^= 0x14;
            return chars;
        }

        private static String decodeString(final char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch(i%5) {
                    case 0:
                        chars[i] ^= 0x49;
                        break;
                    case 1:
                        chars[i] ^= 0x6;
                        break;
                    case 2:
                        chars[i] ^= 0x56;
                        break;
                    case 3:
                        chars[i] ^= 0x3c;
                        break;
                    default:
                        chars[i] ^= 0x14;
                        break;
                }
            }
            return new String(chars).intern();
        }
    }

    private static class ImplicitSslStrategy extends DefaultStrategy {

        private static final String errorMessage = decodeString(decodeChars(""));

        private ImplicitSslStrategy() {
            super();
        }

        @Override
        public void authenticate(final FtpsClient client, final String username,
            final String password, final String account) throws FtpException {
            boolean authorized = client.getFtpsCertificateVerifier()==null || client.getFtpsCertificateVerifier().authorized();
            if(authorized) {
                super.authenticate(client, username, password, account);
                try {
                    client.bufferSize();
                    client.protectionLevel('P');
                } catch (final FtpException e) {
                }
            } else {
                throw new FtpException(errorMessage);
            }
        }

        @Override
        public FtpsClient createClient(final Ftps ftps,
            final ConnectionParameters params, final SSLContext context,
            final String[] ciphers, final Logger logger) throws FtpException {
            final FtpsClient result = FtpsClient.createProtected(ftps, params, context, ciphers, logger);
            result.setShutdownCCC(ftps.getShutdownCCC());
            return result;
        }

        private static char[] decodeChars(final String s) {
            final char[] chars = s.toCharArray();
            if(chars.length < 2) chars[0] ^= 0x18;
            return chars;
        }

        private static String decodeString(final char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch(i%5) {
                    case 0:
                        chars[i] ^= 0x49;
                        break;
                    case 1:
                        chars[i] ^= 0x1;
                        break;
                    case 2:
                        chars[i] ^= 0x5c;
                        break;
                    case 3:
                        chars[i] ^= 0x6a;
                        break;
                    default:
                        chars[i] ^= 0x18;
                        break;
                }
            }
            return new String(chars).intern();
        }
    }

    private static class DefaultStrategy implements ConnectionStrategy {

        public void authenticate(final FtpsClient client, final String username, final String password, final String account) throws FtpException {
            if(client.userName(username).getCode() > 300) {
                client.password(password);
            }
            if (account != null){
                client.account(account);
            }
        }

        public FtpsClient createClient(final Ftps ftps, final ConnectionParameters params,
            final SSLContext context, final String[] ciphers, final Logger logger) throws FtpException {
            final FtpsClient result = FtpsClient.createUnprotected(ftps, params, context, ciphers, logger);
            result.setShutdownCCC(ftps.getShutdownCCC());
            result.setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());
            return result;
        }
    }

    private static final class DataConnectionOutputStream extends OutputStream {

        private final Ftps owner;
        private final OutputStream output;
        private final Socket socket;

        public DataConnectionOutputStream(final Ftps owner, final Socket socket) throws IOException {
            this.owner = owner;
            this.socket = socket;
            output = this.socket.getOutputStream();
        }

        @Override
        public void close() throws IOException {
            IOTools.close(output);
            IOTools.close(socket);
            // consume the reply that ends the transfer
            try {
                owner.readResponse();
            } catch (final FtpException ignore) {
            }
        }

        @Override
        public void flush() throws IOException {
            output.flush();
        }

        @Override
        public void write(final int b) throws IOException {
            output.write(b);
        }

        @Override
        public void write(final byte[] b) throws IOException {
            output.write(b);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            output.write(b, off, len);
        }

    }

    private static final class DataConnectionInputStream extends InputStream {

        private final Ftps owner;
        private final InputStream input;
        private final Socket socket;

        public DataConnectionInputStream(final Ftps owner, final Socket socket) throws IOException {
            this.owner = owner;
            this.socket = socket;
            input = this.socket.getInputStream();
        }

        @Override
        public int available() throws IOException {
            return input.available();
        }

        @Override
        public void close() throws IOException {
            IOTools.close(input);
            IOTools.close(socket);
            // consume the reply that ends the transfer
            try {
                owner.readResponse();
            } catch (final FtpException ignore) {
            }
        }

        @Override
        public void mark(final int readLimit) {
            input.mark(readLimit);
        }

        @Override
        public boolean markSupported() {
            return input.markSupported();
        }

        @Override
        public int read() throws IOException {
            return input.read();
        }

        @Override
        public int read(final byte[] b) throws IOException {
            return input.read(b);
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            return input.read(b, off, len);
        }

        @Override
        public void reset() throws IOException {
            input.reset();
        }

        @Override
        public long skip(final long n) throws IOException {
            return input.skip(n);
        }

    }

    private class BinaryMode extends TransferMode {

        public BinaryMode() {
            super(BINARY);
        }

        @Override
        public long transmit(final InputStream is, final OutputStream os, final String remoteFile,
            final int direction, final long total, final long offset)
            throws FtpException {
            final byte[] buffer = new byte[blockTransferSize];
            long numBytesTransfered = 0L;
            try {
                int bytesRead;
                String localPathValue = "";
                if (currentLocalFile != null) {
                    localPathValue = currentLocalFile.getAbsolutePath();
                }
                if (total == 0) {
                    fireEvent(new FtpProgressEvent(Ftps.this, remoteFile, currentDir, localPathValue, direction,
                        numBytesTransfered + offset, 0, total));
                }
                bytesRead = is.read(buffer);

                while (bytesRead != -1 && !interrupted()) {
                    os.write(buffer, 0, bytesRead);
                    os.flush();

                    numBytesTransfered += bytesRead;

                    fireEvent(new FtpProgressEvent(Ftps.this, remoteFile, currentDir, localPathValue, direction,
                        numBytesTransfered + offset, bytesRead, total));
                    bytesRead = is.read(buffer);
                }

                return numBytesTransfered;
            } catch (final IOException e) {
                if (e instanceof SSLHandshakeException) {
                    // a handshake failure ends the transfer with zero bytes reported
                    return 0;
                } else {
                    throw new FtpException(e.getMessage(), e);
                }
            }
        }
    }

    private class AutoMode extends TransferMode {
        /** The MIME primary type transferred in ASCII mode. */
        private static final String primaryType = decodeString(decodeChars(""));

        public AutoMode() {
            super(AUTO);
        }

        @Override
        public long transmit(final InputStream is, final OutputStream os, final String remoteFile,
            final int direction, final long total, final long offset)
            throws FtpException {
            return selectTransferMode(remoteFile).transmit(is, os, remoteFile,
                direction, total, offset);
        }

        private TransferMode selectTransferMode(final String remoteFile) {
            if (isTextType(remoteFile)) {
                return new TextMode();
            } else {
                return new BinaryMode();
            }
        }

        private boolean isTextType(final String remoteFile) {
            final MimetypesFileTypeMap mapper = new MimetypesFileTypeMap();
            final String type = mapper.getContentType(remoteFile);

            try {
                final MimeType mt = new MimeType(type);
                return mt.getPrimaryType().equals(primaryType);
            } catch (final MimeTypeParseException e) {
                return false;
            }
        }

        private static char[] decodeChars(final String s) {
            final char[] chars = s.toCharArray();
            if(chars.length < 2) chars[0] ^= 0x36;
            return chars;
        }

        private static String decodeString(final char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch(i%5) {
                    case 0:
                        chars[i] ^= 0x30;
                        break;
                    case 1:
                        chars[i] ^= 0x8;
                        break;
                    case 2:
                        chars[i] ^= 0x69;
                        break;
                    case 3:
                        chars[i] ^= 0x6a;
                        break;
                    default:
                        chars[i] ^= 0x36;
                        break;
                }
            }
            return new String(chars).intern();
        }
    }

    private static class AuthTlsStrategy extends DefaultStrategy {

        /** Index 0: the error message; index 1: the authorization argument. */
        private static final String[] strings = {decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        private AuthTlsStrategy() {
            super();
        }

        @Override
        public void authenticate(final FtpsClient client, final String username,
            final String password, final String account) throws FtpException {
            client.authorize(strings[1]);

            boolean authorized = client.getFtpsCertificateVerifier()==null || client.getFtpsCertificateVerifier().authorized();
            if(authorized) {
                super.authenticate(client, username, password, account);
                client.bufferSize();

                try {
                    client.protectionLevel('P');
                } catch (final FtpException e) {
                    client.protectionLevel('C');
                }
            }
            else {
                throw new FtpException(strings[0]);
            }
        }

        private static char[] decodeChars(final String s) {
            final char[] chars = s.toCharArray();
            if(chars.length < 2) chars[0] ^= 0x1e;
            return chars;
        }

        private static String decodeString(final char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch(i%5) {
                    case 0:
                        chars[i] ^= 0x6f;
                        break;
                    case 1:
                        chars[i] ^= 0x34;
                        break;
                    case 2:
                        chars[i] ^= 0xf;
                        break;
                    case 3:
                        chars[i] ^= 0xa;
                        break;
                    default:
                        chars[i] ^= 0x1e;
                        break;
                }
            }
            return new String(chars).intern();
        }

    }

    private static class AuthSslStrategy extends DefaultStrategy {

        /** Index 0: the error message; index 1: the authorization argument. */
        private static final String[] strings = {decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        private AuthSslStrategy() {
            super();
        }

        @Override
        public void authenticate(final FtpsClient client, final String username, final String password, final String account) throws FtpException {
            client.authorize(strings[1]);

            boolean authorized = client.getFtpsCertificateVerifier()==null || client.getFtpsCertificateVerifier().authorized();
            if(authorized) {
                super.authenticate(client, username, password, account);
                client.bufferSize();
                try {
                    client.protectionLevel('P');
                } catch (final FtpException e) {
                    client.protectionLevel('C');
                }
            }else {
                throw new FtpException(strings[0]);
            }
        }

        private static char[] decodeChars(final String s) {
            final char[] chars = s.toCharArray();
            if(chars.length < 2) chars[0] ^= 0x15;
            return chars;
        }

        private static String decodeString(final char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch(i%5) {
                    case 0:
                        chars[i] ^= 0x7c;
                        break;
                    case 1:
                        chars[i] ^= 0x76;
                        break;
                    case 2:
                        chars[i] ^= 0x44;
                        break;
                    case 3:
                        chars[i] ^= 0x2f;
                        break;
                    default:
                        chars[i] ^= 0x15;
                        break;
                }
            }
            return new String(chars).intern();
        }
    }

    private abstract class TransferMode {

        private final int code;

        protected TransferMode(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public abstract long transmit(InputStream is, OutputStream os, String remoteFile,
            int direction, long total, long offset)
            throws FtpException;

    }

    /**
     * Authenticates on and creates the control connection.
     */
    public static interface ConnectionStrategy {

        public void authenticate(FtpsClient client, String username,
            String password, String account)
            throws FtpException;

        public FtpsClient createClient(Ftps ftps,
            ConnectionParameters params, SSLContext context,
            String[] ciphers, Logger driverLogger)
            throws FtpException;

    }

    private class FtpsUploadItem extends Thread {
        private Ftps owner = null;
        private Ftps worker = null;
        private String remoteDir = null;
        private Vector files = null;
        private String remoteBase = null;
        private boolean connected = true;
        private File currentFile = null;
        private File localBase = null;
        private boolean verifyChecksum = false;
        private boolean cancelled = false;
        /** Index 0: the checksum error message; index 1: the checksum feature. */
        private static final String[] strings = {decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        public FtpsUploadItem(final Ftps owner, final String tempRemoteDir, final Vector fileArray, final String remoteBaseDir, final File bLocalDir, final boolean verifyChecksumValue) {
            this.owner = owner;
            remoteDir = tempRemoteDir;
            files = fileArray;
            remoteBase = remoteBaseDir;
            localBase = bLocalDir;
            verifyChecksum = verifyChecksumValue;

            worker = new Ftps(owner.getHostname(), owner.getUsername(), owner.getPassword());
            worker.setTimezone(owner.getTimeZone());
            worker.setPreserveDownloadTimestamp(owner.getPreserveDownloadTimestamp());
            worker.setPreserveUploadTimestamp(owner.getPreserveUploadTimestamp());
            worker.setPassive(owner.getPassive());
            worker.setPort(owner.getPort());
            worker.setBlockTransferSize(owner.getBlockTransferSize());
            worker.setCompression(owner.getCompression());
            worker.setConnectionType(owner.getConnectionType());
            worker.setDataPortRange(owner.getDataPortStart(), owner.getDataPortEnd());
            worker.setErrorOnSizeCommand(owner.getErrorOnSizeCommand());
            worker.setFtpFileParser(owner.getFtpFileParser());
            worker.setLocalDir(owner.getLocalDir());
            worker.setLinger(owner.getLinger());
            worker.setPortAddress(owner.getPortAddress());
            worker.setProxyAuthentication(owner.getProxyUsername(), owner.getProxyPassword());
            worker.setProxyHost(owner.getProxyHostname(), owner.getProxyPort());
            worker.setProxyType(owner.getProxyType());
            worker.setTimeout(owner.getTimeout());
            worker.setListeners(owner.getListeners());
            worker.ctxFactory = owner.ctxFactory;
            worker.setContext(owner.getContext());
            worker.certificateListener = owner.getFtpsCertificateVerifier();
            worker.setEnabledCiphers(owner.getEnabledCiphers());
        }

        public boolean getConnected() {
            return connected;
        }

        public void interruptTransfer() {
            try {
                worker.interrupt();
            } catch (Exception ex) {
                ;
            }
        }

        public void cancelTransfer() {
            try {
                cancelled = true;
                worker.interrupt();
            } catch (Exception ex) {
                ;
            }
        }

        @Override
        public void run() {
            try {
                worker.connect();

                if (worker.getMode() == ASCII) {
                    worker.setAscii();
                } else if (worker.getMode() == BINARY) {
                    worker.setBinary();
                } else if (worker.getMode() == AUTO) {
                    worker.setAuto(true);
                }
                connected = true;

                final Enumeration filesToUpload = files.elements();

                while (filesToUpload.hasMoreElements() && !cancelled) {
                    worker.reset();

                    worker.setDir(remoteBase);

                    final String filePath = (String) filesToUpload.nextElement();
                    currentFile = new File(filePath);

                    final String baseDir = FileTools.getRelativePath(localBase, currentFile);

                    if (baseDir != null && !baseDir.equals("")) {
                        worker.makeRemoteDirs(baseDir);
                    }
                    if (currentFile.isFile()) {
                        try {
                            worker.upload(remoteDir, currentFile);
                        } catch (FtpException ex) {
                            if (worker.interrupted()) {
                                continue;
                            }
                            throw ex;
                        }

                        if (currentFile.length() > 0 && verifyChecksum && owner.isFeatureSupported(strings[1])) {
                            String remoteDirSum = worker.getDir();
                            if (!remoteDirSum.endsWith("") && !remoteDirSum.endsWith("")) {
                                remoteDirSum += "";
                            }
                            if (!worker.checksum(currentFile, remoteDirSum + currentFile.getName())) {
                                throw new FtpException(strings[0]);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                return;
            } finally {
                worker.disconnect();
                connected = false;
            }
        }

        private static char[] decodeChars(final String s) {
            final char[] chars = s.toCharArray();
            if(chars.length < 2) chars[0] ^= 0x66;
            return chars;
        }

        private static String decodeString(final char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch(i%5) {
                    case 0:
                        chars[i] ^= 0x7e;
                        break;
                    case 1:
                        chars[i] ^= 0x3c;
                        break;
                    case 2:
                        chars[i] ^= 0x5e;
                        break;
                    case 3:
                        chars[i] ^= 0x31;
                        break;
                    default:
                        chars[i] ^= 0x66;
                        break;
                }
            }
            return new String(chars).intern();
        }
    }

    private class FtpsDownloadItem extends Thread {
        private Ftps owner = null;
        private Ftps worker = null;
        private Vector files = null;
        private boolean verifyChecksum = false;
        private String remoteDir = null;
        private File localDir = null;
        private boolean connected = true;
        private boolean cancelled = false;

        /** Index 0: the checksum error message; index 1: the checksum feature. */
        private static final String[] strings = {decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        public FtpsDownloadItem(final Ftps owner, final Vector files, final boolean verifyChecksum,
            final String remoteDir, final File localDir) {
            this.owner = owner;
            this.files = files;
            this.verifyChecksum = verifyChecksum;
            this.remoteDir = remoteDir;
            this.localDir = localDir;

            worker = new Ftps(owner.getHostname(), owner.getUsername(), owner.getPassword());
            worker.setPreserveDownloadTimestamp(owner.getPreserveDownloadTimestamp());
            worker.setPreserveUploadTimestamp(owner.getPreserveUploadTimestamp());
            worker.setTimezone(owner.getTimeZone());
            worker.setConnectionType(owner.getConnectionType());
            worker.setPassive(owner.getPassive());
            worker.setPort(owner.getPort());
            worker.setBlockTransferSize(owner.getBlockTransferSize());
            worker.setCompression(owner.getCompression());
            worker.setDataPortRange(owner.getDataPortStart(), owner.getDataPortEnd());
            worker.setErrorOnSizeCommand(owner.getErrorOnSizeCommand());
            worker.setFtpFileParser(owner.getFtpFileParser());
            worker.setLocalDir(owner.getLocalDir());
            worker.setLinger(owner.getLinger());
            worker.setPortAddress(owner.getPortAddress());
            worker.setProxyAuthentication(owner.getProxyUsername(), owner.getProxyPassword());
            worker.setProxyHost(owner.getProxyHostname(), owner.getProxyPort());
            worker.setProxyType(owner.getProxyType());
            worker.setTimeout(owner.getTimeout());
            worker.setListeners(owner.getListeners());
            worker.ctxFactory = owner.ctxFactory;
            worker.setContext(owner.getContext());
            worker.certificateListener = owner.getFtpsCertificateVerifier();
            worker.setEnabledCiphers(owner.getEnabledCiphers());
        }

        public boolean getConnected() {
            return connected;
        }

        public void interruptTransfer() {
            try {
                worker.interrupt();
            } catch (Exception ex) {
                ;
            }
        }

        public void cancelTransfer() {
            try {
                cancelled = true;
                worker.interrupt();
            } catch (Exception ex) {
                ;
            }
        }

        @Override
        public void run() {
            try {
                worker.connect();

                if (worker.getMode() == ASCII) {
                    worker.setAscii();
                } else if (worker.getMode() == BINARY) {
                    worker.setBinary();
                } else if (worker.getMode() == AUTO) {
                    worker.setAuto(true);
                }
                connected = true;

                final Enumeration filesToDownload = files.elements();

                while (filesToDownload.hasMoreElements() && !cancelled) {
                    worker.reset();

                    worker.setDir(remoteDir);
                    worker.setLocalDir(localDir);

                    final String currentFile = (String) filesToDownload.nextElement();
                    final File currentFileFile = new File(currentFile);
                    final File remoteDirFile = new File(remoteDir);
                    final String remoteDirPath = FileTools.getRelativePath(remoteDirFile, currentFileFile);

                    if (remoteDirPath != null && !remoteDirPath.equals("")) {
                        localTarget(worker.getLocalDir(), remoteDirPath);
                        worker.setDir(remoteDirPath);
                        worker.setLocalDir(worker.makeLocalDir(remoteDirPath));
                    }
                    try {
                        worker.download(currentFileFile.getName());
                    } catch (FtpException e) {
                        if (worker.interrupted()) {
                            continue;
                        }
                        throw e;
                    }

                    final File download = new File(worker.getLocalDir() + "" + currentFileFile.getName());

                    // compare the received file with the remote one
                    if (download.length() > 0 && verifyChecksum && owner.isFeatureSupported(strings[1])) {
                        String localDirChksum = worker.getDir();
                        if (!localDirChksum.endsWith("") && !localDirChksum.endsWith("")) {
                            localDirChksum += "";
                        }
                        if (!worker.checksum(download, localDirChksum + currentFileFile.getName())) {
                            throw new FtpException(strings[0]);
                        }
                    }
                }
            } catch (Exception ex) {
                return;
            } finally {
                worker.disconnect();
                connected = false;
            }
        }

        private static char[] decodeChars(final String s) {
            final char[] chars = s.toCharArray();
            if(chars.length < 2) chars[0] ^= 0x5;
            return chars;
        }

        private static String decodeString(final char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch(i%5) {
                    case 0:
                        chars[i] ^= 0x5c;
                        break;
                    case 1:
                        chars[i] ^= 0x20;
                        break;
                    case 2:
                        chars[i] ^= 0x7c;
                        break;
                    case 3:
                        chars[i] ^= 0x50;
                        break;
                    default:
                        chars[i] ^= 0x5;
                        break;
                }
            }
            return new String(chars).intern();
        }
    }
}
