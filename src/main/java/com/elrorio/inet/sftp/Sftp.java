package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileInputStream;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.JavaFileSystem;
import com.elrorio.inet.file.RegexFileFilter;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.sftp.requests.AttributesRequest;
import com.elrorio.inet.sftp.requests.RealPathRequest;
import com.elrorio.inet.sftp.requests.RequestFactory;
import com.elrorio.inet.sftp.requests.RequestFactory1;
import com.elrorio.inet.sftp.requests.RequestFactory2;
import com.elrorio.inet.sftp.requests.RequestFactory3;
import com.elrorio.inet.sftp.requests.RequestFactory4;
import com.elrorio.inet.sftp.requests.SetAttributesRequest;
import com.elrorio.inet.sftp.requests.SftpRequestFactory;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * <p> Provides Secure File Transfer Protocol (SFTP) client functionality.</p>
 */
public class Sftp {

    /** Automatically select mode (SFTP Version 4 and above) */
    public static final int AUTO = 0;

    /** Transfer files in ASCII mode */
    public static final int ASCII = 1;

    /** Transfer Files in Binary mode */
    public static final int BINARY = 2;

    /** Uploading adaptive block size indicator */
    public static final int ADAPTIVE_BLOCK_SIZE = 0;

    private int downloadBlockSize = 0;

    private int uploadBlockSize = 0;

    private int sendBufferSize = -1;

    private int receiveBufferSize = -1;

    private static int defaultBufferSize = 0x1000;

    private static final SftpRequestFactory requestFactory = new SftpRequestFactory(new RequestFactory[]{
        new RequestFactory1(),
        new RequestFactory2(),
        new RequestFactory3(),
        new RequestFactory4()
    });

    private JFile localDir = null;

    private JFile remoteDir = null;

    private JFileSystem localFileSystem = JavaFileSystem.getInstance();

    private JFileSystem client = null;

    private LinkedList listeners = new LinkedList();

    private SftpConfiguration.SftpLogger logger = null;

    private SftpConfiguration configuration = null;

    private SshParameters sshParameters = null;

    private String lineTerminator = null;

    private TransferMode transferMode = new BinaryMode();

    private volatile boolean interruptRequested = false;

    private int connectAttempts = 0;

    private File currentFile = null;

    private Vector uploadItems = new Vector();

    private HashMap uploadItemsByPath = new HashMap();

    private Vector downloadItems = new Vector();

    private HashMap downloadItemsByPath = new HashMap();

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    /** 
     * Clears the Java proxy settings.
     */
    public static void clearProxySettings() {
        Properties props = System.getProperties();

        props.remove(Sftp.strings[4]);
        props.remove(Sftp.strings[7]);
        props.remove(Sftp.strings[6]);
        props.remove(Sftp.strings[5]);

        System.setProperties(props);
    }

    /**
     * Constructs a <code>Sftp</code> object which will connect to an SFTP server
     * and operate within current directory of the local file system.
     *
     * @param parameters used to connect to SFTP server.
     *
     * @throws NullPointerException if <code>parameters</code> is <code>null</code>.
     */
    public Sftp(SshParameters parameters) {
        this(parameters, new File(""));
    }

    /**
     * Constructs a <code>Sftp</code> object which will connect to an SFTP server
     * and operate within current directory of local file system.
     *
     * @param parameters used to connect to SFTP server.
     * @param configuration <code>Sftp</code> parameters.
     *
     * @throws NullPointerException if <code>parameters</code> or <code>configuration</code> is <code>null</code>.
     *
     * @see SftpConfiguration
     */
    public Sftp(SshParameters parameters, SftpConfiguration configuration) {
        this(parameters, new File(""), configuration);
    }

    /**
     * Constructs an <code>Sftp</code> object which will connect to an SFTP server
     * and operate within a specified local directory. When this <code>Sftp</code>
     * object connects to an SFTP server it gets current directory automatically.
     *
     * @param parameters used to connect to SFTP server.
     * @param localDirectory local directory to operate within, the directory
     *        must exist, otherwise an <code>IllegalArgumentException</code>
     *        will be thrown.
     *
     * @throws NullPointerException     if <code>parameters</code> or <code>localDirectory</code>
     *                                  is <code>null</code>.
     * @throws IllegalArgumentException if <code>localDirectory</code> does not
     *         represent valid existing directory.
     */
    public Sftp(SshParameters parameters, File localDirectory) {
        this(parameters, localDirectory, new SftpConfiguration());
        configuration.getSshConfiguration().getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());
    }

    /**
     * Constructs an <code>Sftp</code> object which will connect to an SFTP server
     * and operate within a specified local directory. When this <code>Sftp</code>
     * object connects to an SFTP server it gets current directory automatically.
     *
     * @param parameters used to connect to SFTP server.
     * @param localDirectory local directory to operate within, the directory
     *        must exist, otherwise an <code>IllegalArgumentException</code>
     *        will be thrown.
     * @param configuration <code>Sftp</code> parameters.
     *
     * @throws NullPointerException     if any argument is <code>null</code>.
     * @throws IllegalArgumentException if <code>localDirectory</code> does not
     *         represent valid existing directory.
     */
    public Sftp(SshParameters parameters, File localDirectory, SftpConfiguration configuration) {
        Assert.notNull(parameters);
        Assert.notNull(localDirectory);
        Assert.isTrue(localDirectory.isDirectory(), strings[9] + localDirectory);
        Assert.notNull(configuration);

        LicenseChecker licenseChecker = new LicenseChecker();
        if (!licenseChecker.checkLicense()) {
            throw new RuntimeException(licenseChecker.getMessage());
        }
        
        // copy passed ssh parameters to prevent later changes
        sshParameters = new SshParameters(parameters);

        this.localDir = localFileSystem.getFile(localDirectory.getPath());
        this.configuration = configuration;
        this.logger = this.configuration.createLogger();
    }

    /**
     * Adds the specified listener.
     */
    public void addSftpListener(SftpListener listener) {
        Assert.notNull(listener);
        LinkedList v = (LinkedList)listeners.clone();
        v.add(listener);
        synchronized (this) {
            listeners = v;
        }
    }

    /**
     * Remove the specified listener.
     */
    public void removeSftpListener(SftpListener listener) {
        LinkedList v = (LinkedList)listeners.clone();
        v.remove(listener);
        synchronized (this) {
            listeners = v;
        }
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }


    /**
     * Returns the connection time out used during the SFTP connection (milliseconds).
     *
     * @return connection time out value.
     */
    public long getTimeout() {
        return sshParameters.getConnectionTimeout();
    }

    /**
     * Sets the connection time out value for SFTP connections (milliseconds).
     * Sets both connection and read time out.
     *
     * @param timeout connection time out value.
     */
    public void setTimeout(long timeout) {
        sshParameters.setConnectionTimeout(timeout);
        sshParameters.setReadingTimeout(timeout);
    }

    /**
     * Returns transporting mode
     */
    public synchronized int getMode() {
        return transferMode.getCode();
    }

    /**
     * Sets transporting mode to ASCII (text file type).
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     */
    public synchronized void setAscii() {
        ensureConnected();
        transferMode = new TextMode();
    }

    /**
     * Sets transporting mode to BINARY (binary file type).
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     */
    public synchronized void setBinary() {
        ensureConnected();
        transferMode = new BinaryMode();
    }

    /**
     * Enables or disables automatic selection of the transfer mode (TEXT/BINARY)
     * from the file's MIME type. When disabled, BINARY mode is used.
     * Has no effect if the server's SFTP version is below 4.
     *
     * @param automatical          Automatic determine the correct file MODE.
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     */
    public synchronized void setAuto(boolean automatical) {
        ensureConnected();
        if (((SftpClient) client).getVersion() < 4) {
            return;
        }
        
        if (automatical) {
            transferMode = new AutoMode();
        } else {
            setBinary();
        }
    }

    /**
     * Sets the size of block used when uploading files.
     * This is equivalent to calling setUploadBlockSize(int).
     *
     * @param blockSize size of block. If value is {@link #ADAPTIVE_BLOCK_SIZE ADAPTIVE_BLOCK_SIZE}
     *         adaptive block size will be used.
     *
     * @see #setUploadBlockSize
     */
    public void setBlockSize(int blockSize) {
        setUploadBlockSize(blockSize);
    }

    /**
     * Returns the size of block used when uploading files.
     * This is equivalent to calling getUploadBlockSize().
     *
     * @return size of block.
     */
    public int getBlockSize() {
        return getUploadBlockSize();
    }

    /**
     * Sets the block size (in bytes) used when uploading files.
     *
     * @param blockSize block size to be used.
     * @throws IllegalArgumentException if blockSize is not positive number or
     *                                  {@link #ADAPTIVE_BLOCK_SIZE ADAPTIVE_BLOCK_SIZE}.
     */
    public void setUploadBlockSize(int blockSize) {
        Assert.isTrue((blockSize > 0) || (blockSize == ADAPTIVE_BLOCK_SIZE),
            strings[30] + blockSize);
        uploadBlockSize = blockSize;
    }

    /**
     * Returns the size of block used when uploading files.
     *
     * @return size of block.
     */
    public int getUploadBlockSize() {
        return uploadBlockSize;
    }

    /**
     * Sets the block size (in bytes) used when downloading files.
     *
     * @param blockSize block size to be used.
     * @throws IllegalArgumentException if blockSize is not positive number or
     *                                  {@link #ADAPTIVE_BLOCK_SIZE ADAPTIVE_BLOCK_SIZE}.
     */
    public void setDownloadBlockSize(int blockSize) {
        Assert.isTrue((blockSize > 0) || (blockSize == ADAPTIVE_BLOCK_SIZE),
            strings[30] + blockSize);
        downloadBlockSize = blockSize;
    }

    /**
     * Returns the size of block used when downloading files.
     *
     * @return size of block.
     */
    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }

    /**
     * Sets the line delimiter used for the remote side when transferring files in TEXT mode.
     *
     * @param terminator line delimiter String, not null.
     *
     * @throws NullPointerException if <code>terminator</code> is null.
     */
    public void setLineTerminator(String terminator) {
        Assert.notNull(terminator);
        lineTerminator = terminator;
    }

    /**
     * Returns the current setting for the line delimiter.
     *
     * @return line delimiter String.
     */
    public String getLineTerminator() {
        return lineTerminator;
    }

    /**
     * Sets the user information for proxy server authentication.
     * Some proxy servers can also authenticate the user and client
     * software must supply valid user ID/password to allow session
     * to be opened.
     * @param userId  proxy user ID
     * @param passwd   proxy user password, when authentication is not necessary, can be null
     * @see #setProxyHost(String,int)
     */
    public void setProxyAuthentication(String userId, String passwd) {
        sshParameters.setProxyUserId(userId);
        sshParameters.setProxyPassword(passwd);
    }

    /**
     * Sets the host name and port of the proxy server through which
     * connections are made. Clients use this method to access firewalled servers.
     *
     * @param hostname             Host name of the proxy server to be used.
     *
     * @param port                 Port of the proxy server to be used.
     */
    public void setProxyHost(String hostname, int port) {
        sshParameters.setProxyHost(hostname);
        sshParameters.setProxyPort(port);
    }

    /**
     * Sets the type (protocol) of the proxy server through which
     * connections are made. By using this property, the client can choose
     * what proxy protocol should be used.
     *
     * @param type            Proxy Type.
     */
    public void setProxyType(String type) {
        sshParameters.setProxyType(type);
    }

    /**
     * Disable built-in information messages whether file system transfer
     * files, for example about downloading/uploading files
     */
    public synchronized void disableFileAccessLogging() {
        java.util.logging.Logger.getLogger(strings[15]).setLevel(Level.OFF);
    }


    /**
     * Enable built-in log file system transfer messages at warning level.
     */
    public synchronized void enableFileAccessLogging() {
        java.util.logging.Logger.getLogger(strings[15]).setLevel(Level.WARNING);
    }


    /**
     * Enables or disables logging debug information.
     *
     * @param enable <code>true</code> enables logging debug information,
     *               <code>false</code> disables loging.
     * @see #setDebugStream(java.io.PrintStream)
     */
    public synchronized void setDebug(boolean enable) {
        com.elrorio.util.Logger.Level logLevel = enable ? com.elrorio.util.Logger.Level.FINE : com.elrorio.util.Logger.Level.OFF;
        configuration.setLoggerLevel(logLevel);
        logger.setLevel(logLevel);
    }

    /**
     * Sets debug stream. Debug information will be written to this print stream.
     *
     * @param debugStream debug stream.
     *
     * @throws IllegalStateException if this object is connected.
     *
     * @see #setDebug(boolean)
     */
    public synchronized void setDebugStream(PrintStream debugStream) {
        if (isConnected()) {
            throw new IllegalStateException(strings[0]);
        }

        logger.close();
        configuration.setLoggerStream(debugStream);
        logger = configuration.createLogger();
    }

    /**
     * Returns debug stream.
     *
     * @return debug stream.
     *
     * @see #setDebugStream(java.io.PrintStream)
     */
    public synchronized PrintStream getDebugStream() {
        return logger.getStream();
    }

    /**
     * Indicates whether this <code>Sftp</code> object is currently connected to
     * the SFTP server. The connection can be closed either by physical network
     * dis-connection or by explicitly calling {@link #disconnect disconnect} on
     * the object.
     *
     * @return <code>true</code> if this object is currently connected to
     *         the SFTP server, <code>false</code> otherwise.
     */
    public synchronized boolean isConnected() {
        return (client != null) && !client.isClosed();
    }

    /**
     * Requests a connection to the SFTP server using default user and
     * authentication parameters. Upon successful connection this session gets
     * current directory of the SFTP server for this user.
     *
     * @throws SftpException if any connection or communication error occurs.
     */
    public synchronized void connect() throws SftpException {
        if (isConnected()) {
            return;
        }


        try {
            ConnectionParameters cp = sshParameters.getConnectionParameters();
            cp.setSendBuffer(sendBufferSize);
            cp.setReceiveBuffer(receiveBufferSize);

            User user = sshParameters.getUser();

            client = configuration.createClient(cp, user);

            ((SshConnection)((SftpClient)client).getConnection()).getConnection().setConnectionClosedListener(
                new SftpConnectionCloser(this));

            // sends message to SFTP server and receives its current directory path
            String path = ((SftpClient)client).realPath("");
            remoteDir = client.getFile(path);

            logger.info(strings[33] + sshParameters.getSshHostname());
            fireEvent(new SftpConnectedEvent(this, sshParameters.getSshHostname()));

        } catch (SftpAuthenticationException e) {
            logger.error(strings[32], e);
            throw e;
        } catch (Exception e) {
            if (e instanceof SftpException && ((SftpException)e).getException() != null
                && ((SftpException)e).getException() instanceof InvalidHostKeyException) {
                throw (SftpException)e;
            }
            connectAttempts++;
            if (connectAttempts == 1) {
                // retry once with SFTP version 3 and without adaptive connection
                if (configuration.getTargetClientVersion() == -1) {
                    configuration.setTargetClientVersion(3);
                }
                configuration.setUseAdaptiveConnection(false);
                disconnect();
                connect();
            } else {
                logger.error(strings[31], e);
                throw wrapException(e);
            }
        }
    }

    /**
     * Terminates this SFTP session.
     */
    public synchronized void disconnect() {
        if (!isConnected()) {
            return;
        }

        ((SftpClient)client).close();

        logger.info(strings[27]);
        fireEvent(new SftpDisconnectedEvent(this, sshParameters.getSshHostname()));
    }

    /**
     * Gets current directory path. This method returns last known current remote
     * directory. It does not actually get directory from the server.
     *
     * @return path to current remote directory.
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     */
    public synchronized String getDir() {
        ensureConnected();
        return remoteDir.getPath();
    }

    /**
     * Sets the path to the remote directory to be used as current during all
     * SFTP operations.
     *
     * @param path path to the new remote directory.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if the path is not a directory or other
     *                                  communication or access error occurs.
     */
    public synchronized void setDir(String path) throws SftpException {
        Assert.isValidString(path);
        ensureConnected();

        try {
            String absolutePath = PathTools.resolvePath(remoteDir.getPath(), path);
            verifyRemoteDirectory(path, absolutePath);
            remoteDir = client.getFile(absolutePath);
            fireEvent(new SftpChangeDirEvent(this, getDir()));
        } catch (Exception e) {
            throw wrapException(e);
        }

    }

    /**
     * Sets the remote directory one level up from the current directory.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if the directory cannot be changed.
     */
    public synchronized void setDirUp() throws SftpException {
        setDir(strings[3]);
    }

    /**
     * Returns current directory in the local file system.
     *
     * @return current directory path.
     */
    public synchronized File getLocalDir() {
        return new File(localDir.getPath());
    }

    /**
     * Sets the local directory to be used as current during all
     * file operations. This method does not create the local directory if
     * it does not exist.
     *
     * @param localDir path to the new local directory.
     *
     * @throws IllegalArgumentException if localDir does not exist or is not a directory.
     */
    public synchronized void setLocalDir(File localDir) {
        Assert.isTrue(localDir.exists(), strings[29]);
        Assert.isTrue(localDir.isDirectory(), localDir + strings[16]);

        this.localDir = localFileSystem.getFile(localDir.getPath());
    }

    /**
     * Gets a remote directory listing containing all files.
     * The result is returned as Enumeration containing objects of
     * type <code>JFile</code>.
     * <p>
     * If no files are in the directory a zero length Enumeration is returned.
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if access to the remote directory was denied
     *                               or other communication or access error occurs.
     *
     * @return Enumeration object of JFile objects.
     */
    public synchronized Enumeration getDirListing() throws SftpException {
        return getDirListing(strings[8]);
    }

    /**
     * Gets a remote directory listing containing all files that match the
     * regular expression.
     * The result is returned as Enumeration containing objects of
     * type <code>JFile</code>.
     * <p>
     * If no files are in the directory a zero length Enumeration is returned.
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if access to the remote directory was denied
     *                               or other communication or access error occurs.
     *
     * @return Enumeration object of JFile objects.
     */
    public synchronized Enumeration getDirListing(String pattern) throws SftpException {
        return listRemoteFiles(new RegexFileFilter(pattern));
    }

    /**
     * Returns content of a remote directory listing as a string.
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if access to the remote directory was denied or other
     *                               communication or access error occurs.
     * @return String object representation of the directory content.
     */

    public synchronized String getDirListingAsString() throws SftpException {
        return getDirListingAsString(strings[8]);
    }

    /**
     * Returns content of a remote directory listing, for entries that match the
     * regular expression, as a string.
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if access to the remote directory was denied or other
     *                               communication or access error occurs.
     * @return String object representation of the directory content.
     */
    public synchronized String getDirListingAsString(String pattern) throws SftpException {
        final String separator = strings[13];
        StringBuffer result = new StringBuffer();
        Enumeration e = getDirListing(pattern);
        while (e.hasMoreElements()) {
            result.append(e.nextElement()).append(separator);
        }
        return result.toString();
    }

    /**
     * Gets a remote directory listing containing all file names in the directory.
     * The result is returned as Enumeration containing file names
     * (i.e. short versions of file names).
     * <p>
     * If no files are in the directory a zero length Enumeration is returned.
     *
     * @return Enumeration of file names.
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if access to the remote directory was denied or other
     *                               communication or access error occurs.
     */
    public synchronized Enumeration getNameListing() throws SftpException {
        return getNameListing(strings[8]);
    }

    /**
     * Gets a remote directory listing containing all file names in the directory
     * that match the pattern.
     * The result is returned as Enumeration containing file names
     * (i.e. short versions of file names).
     * <p>
     * If no files are in the directory a zero length Enumeration is returned.
     *
     * @param pattern regular expression.
     * @return Enumeration of file names.
     * @throws NullPointerException  if <code>pattern</code> is <code>null</code>.
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if access to the remote directory was denied or other
     *                               communication or access error occurs.
     */
    public synchronized Enumeration getNameListing(String pattern) throws SftpException {
        Assert.notNull(pattern);
        ensureConnected();
        try {
            Vector v;
            JFile[] jFiles = remoteDir.listFiles(new RegexFileFilter(pattern));
            v = new Vector(jFiles.length);
            for (int i = 0; i < jFiles.length; ++i) {
                v.add(jFiles[i].getFilename());
            }
            fireEvent(new SftpListingEvent(this, v.elements()));
            return v.elements();
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, remoteDir.getFilename());
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Returns a local directory listing containing local files matching the pattern.
     * The result is returned as Enumeration of objects type <code>File</code> (note that these
     * are JAVA <code>File</code> objects not <code>JFile</code> objects).
     * <p> If no files are in the directory or the listing fails a zero length Enumeration is returned.
     *
     * @return Enumeration object of Java File objects.
     */
    public synchronized Enumeration getLocalDirListing(String pattern) {
        Vector v = new Vector();
        JFile[] jFiles = null;
        try {
            jFiles = localDir.listFiles(new RegexFileFilter(pattern));
            for (int i = 0; i < jFiles.length; ++i) {
                v.add(new File(jFiles[i].getPath()));
            }
        } catch (IOException e) {

        }
        return v.elements();
    }

    /**
     * Returns a local directory listing containing local files. The result is
     * returned as Enumeration of objects type <code>File</code> (note that these
     * are JAVA <code>File</code> objects not <code>JFile</code> objects).
     * If no files are in the directory a zero length Enumeration is returned.
     *
     * @return Enumeration object of Java File objects.
     */
    public synchronized Enumeration getLocalDirListing() {
        return getLocalDirListing(strings[8]);
    }

    /**
     * Creates a new directory on the remote file system. This creates just one directory.
     * It does not create parent directories.
     *
     * @param path path to the remote directory to be created.
     *
     * @throws SftpException            if permission error occurs or other
     *                                  communication or access error occurs.
     */
    public synchronized void makeDir(String path) throws SftpException {
        Assert.isValidString(path);
        try {
            client.getFile(PathTools.resolvePath(remoteDir.getPath(), path)).createNewDirectory();
            fireEvent(new SftpCreateDirEvent(this, path, remoteDir.getPath()));
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, path);
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }
    
    /**
     * Creates a new directory on the remote file system. If parent directories
     * or the directory itself do not exist then they will be created.
     * The current remote directory is restored afterwards. If some error occurs
     * during creation of a sub-directory it is not undone and that sub-directory
     * is left on the remote file system.
     *
     * @param path path to the remote directory to be created.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if access to creating directory was denied or
     *                                  other communication or access error occurs.
     *
     * @see #makeDir(String)
     */
    public synchronized void makeDirRecursive(String path) throws SftpException {
        boolean isDir;
        StringTokenizer tk;
        String dir = getDir();

        String subDir;

        if (path.startsWith(dir)) {
            path = path.substring(dir.length());
        } else if (path.startsWith("")) {
            setDir("");
        }

        isDir = false;
        tk = new StringTokenizer(path, "");
        while (tk.hasMoreElements()) {
            isDir = false;
            subDir = (String)tk.nextElement();

            Enumeration e = getDirListing();
            while (e.hasMoreElements()) {
                SftpFile f = (SftpFile) e.nextElement();
                if (f.getFilename().equals(subDir)) {
                    isDir = true;
                    break;
                }
            }
            if (isDir) {
                setDir(subDir);
            } else {
                makeDir(subDir);
                setDir(subDir);
            }
        }
        setDir(dir);
    }

    /**
     * Creates a new directory on the local file system, relative to the current
     * local directory. If parent directories do not exist then they will be created.
     *
     * @param path relative path to the new directory.
     *
     * @return java.io.File representing the local directory.
     */
    public synchronized File makeLocalDir(String path) {
        Assert.isValidString(path);
        String p = StringTools.replace(StringTools.replace(path, strings[10], ""), strings[11], "");
        Assert.isTrue(!isOutsideDirectory(p), p + " is not inside the local directory");
        File f = new File(localDir.getPath(), p);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * Removes a specified directory from the remote file system. The directory
     * must be empty.
     *
     * @param path path to the remote directory to be deleted.
     *
     * @throws NullPointerException  if <code>path</code> is <code>null</code>.
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if directory is not empty, access for directory
     *                               deletion was denied or other communication or access error occurs.
     */
    public synchronized void deleteDir(String path) throws SftpException {
        deleteDir(path, false);
        fireEvent(new SftpDeleteDirEvent(this, path, remoteDir.getPath()));
    }

    /**
     * Removes a specified directory from the remote file system. If the
     * directory contains any files and sub-directories they must also be
     * removed.
     *
     * @param path      path to the remote directory to be deleted.
     * @param recursive <code>true</code> specifies recursive removal
     *                  of the directory and all its files and subdirectories, <code>false</code> - non-recursive.
     *
     * @throws NullPointerException  if <code>path</code> is <code>null</code>.
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException         if a non-recursive removal is specified and directory is
     *                               not empty or user does not have permission to remove the directory
     *                               or other communication or access error occurs.
     *
     * @see #deleteDir(String)
     */
    public synchronized void deleteDir(String path, boolean recursive) throws SftpException {
        Assert.notNull(path);
        ensureConnected();

        JFile rd = null;
        String realPath = PathTools.resolvePath(remoteDir.getPath(), path);
        rd = client.getFile(realPath);
        try {
            if (recursive) {
                deleteRemoteRecursive(rd);
            } else {
                rd.delete();
                fireEvent(new SftpDeleteDirEvent(this, realPath, remoteDir.getPath()));
            }
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, realPath);
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Checks, whether a file with such a path is directory on the remote file system.
     * The path may be specified as
     * relative to the current remote directory (e.g. <code>aaa</code>) or absolute,
     * (e.g. <code>/home/user/aaa/file2</code>).
     *
     * @param path path to file or directory on the remote file system.
     *
     * @return <code>true</code> if this file is a directory on the remote file system, <code>false</code> otherwise.
     * @throws SftpException            if access is denied, the attribute is unavailable
     *                                  or other type of error occurs.
     */
    public boolean isDirectory(String path) throws SftpException {
        Boolean b = fetchAttributes(path).isDirectory();
        if (b == null) {
            // no support for this property, can't determine if file is dir or not
            throw new SftpException(strings[34]);
        }
        return b;
    }

    /**
     * Returns file permissions as an int.
     *
     * @param path path to the file on the remote file system.
     *
     * @return file permissions.
     *
     * @throws SftpException            if permissions are unavailable, access is denied
     *                                  or other type of error occurs.
     */
    public synchronized int getFilePermissions(String path) throws SftpException {
        Integer perms = fetchAttributes(path).getPermissions();
        if (perms == null) {
            throw new SftpException(strings[12]);
        }
        return perms;
    }

    /**
     * Sets file permissions of a file on the remote file system.
     *
     * @param path path to the file on the remote file system.
     * @param mode file permissions as an int.
     *
     * @throws SftpException            if access is denied or or other type of error occurs.
     */
    public void setFilePermissions(String path, int mode) throws SftpException {
        Assert.isValidString(path);

        SetAttributesRequest r = requestFactory.getSetAttributesRequest(((SftpClient)client).getVersion());
        r.setPath(resolveRealPath(PathTools.resolvePath(remoteDir.getPath(), path)));
        r.setPermissions(mode);
        r.execute((SftpClient)client);
    }

    /**
     * Sets the access and modification times of a remote file (SSH_FXP_SETSTAT).
     */
    public void setFileTimestamp(String path, Date date) throws SftpException {
        Assert.isValidString(path);

        SetAttributesRequest r = requestFactory.getSetAttributesRequest(((SftpClient)client).getVersion());
        r.setPath(resolveRealPath(PathTools.resolvePath(remoteDir.getPath(), path)));
        r.setModificationTime(date.getTime() / 1000);
        r.execute((SftpClient)client);
    }

    /**
     * Sets the size of the socket send buffer to be used in creating a socket.
     */
    public synchronized void setSendBufferSize(int size) {
        this.sendBufferSize = size;
    }

    /**
     * Sets the size of the socket receive buffer to be used in creating a socket.
     */
    public synchronized void setReceiveBufferSize(int size) {
        this.receiveBufferSize = size;
    }

    /**
     * Returns the last modified date of a file on the remote file system.
     *
     * @param path path to the file on the remote file system.
     *
     * @return file last modification date.
     *
     * @throws SftpException            if the date is unavailable, access is denied
     *                                  or other type of error occurs.
     */
    public synchronized Date getFileTimestamp(String path) throws SftpException {
        Date t = fetchAttributes(path).getModificationDate();
        if (t == null) {
            throw new SftpException(strings[14]);
        }
        return t;
    }

    /**
     * Returns the size of a file on the remote file system.
     *
     * @param path path to the file on the remote file system.
     *
     * @return file size.
     *
     * @throws SftpException            if the size is unavailable, access is denied
     *                                  or other type of error occurs.
     */
    public synchronized long getFilesize(String path) throws SftpException {
        Long fs = fetchAttributes(path).getSize();
        if (fs == null) {
            throw new SftpException(strings[28]);
        }
        return fs;
    }

    /**
     * Returns input stream for the specified remote path in current dir
     *
     * @param path path of remote file to open, non-null.
     * @param offset position to start reading from
     *
     * @return new input stream for specified path
     *
     * @throws SftpException if stream could not be created for the specified
     * path.
     */
    public InputStream getInputStream(String path, long offset) throws SftpException {
        try {
            JFile f = client.getFile(PathTools.resolvePath(remoteDir.getPath(), path));
            JFileInputStream inputStream = new JFileInputStream(f, offset);
            return inputStream;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Returns output stream for the specified remote path in current dir
     *
     * @param path path of remote file to open, non-null.
     * @param offset offset to the stream
     * @param toAppend append to file (currently not used)
     *
     * @return new output stream for specified path
     *
     * @throws SftpException if stream could not be created for the specified
     * path.
     */
    public OutputStream getOutputStream(String path,long offset,boolean toAppend) throws SftpException {
        try {
            JFile f = client.getFile(PathTools.resolvePath(remoteDir.getPath(), path));
            JFileOutputStream outputStream = new JFileOutputStream(f, offset);
            return outputStream;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Deletes the specified file from the remote file system. The path may be specified as
     * relative to the current remote directory (e.g. <code>aaa</code>) or absolute,
     * (e.g. <code>/home/user/aaa/file2</code>).
     *
     * @param path path to file on the remote file system to delete.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to delete the file is denied,
     *                                  file does not exist or other communication or access error occurs.
     */
    public synchronized void deleteFile(String path) throws SftpException {
        Assert.isValidString(path);
        ensureConnected();

        String realPath = PathTools.resolvePath(remoteDir.getPath(), path);
        try {
            JFile file = client.getFile(realPath);
            file.delete();
            fireEvent(new SftpDeleteFileEvent(this, path, remoteDir.getPath()));
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Deletes all files and directories matching the specified regular expression
     * from the current directory on the remote file system.
     *
     * @param filesPattern regular expression defining files naming rules.
     *
     * @throws SftpException         if permission to delete a file is denied, file does not exist or
     *                               other communication or access error occurs.
     * @throws IllegalStateException if there is no connection to SFTP server.
     */
    public synchronized void mdelete(String filesPattern) throws SftpException {
        Enumeration enumeration = getDirListing(filesPattern);
        while (enumeration.hasMoreElements() && !interrupted()) {
            SftpFile file = (SftpFile)enumeration.nextElement();
            String name = file.getFilename();
            if (file.isDirectory()) {
                deleteDir(name);
            } else {
                deleteFile(name);
            }
        }
    }

    /**
     * Renames a file on the remote file system. This method can also move a
     * file from one directory to another by including the directory path
     * as part of the new file name.
     *
     * @param oldPath path to the file to be renamed, relative to the
     *                current directory or absolute path.
     *
     * @param newPath new path for the file, relative to the
     *                current directory or absolute path.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if file rename is not permitted or other communication or access
     *                                  error occurs.
     */
    public synchronized void renameFile(String oldPath, String newPath) throws SftpException {
        Assert.isValidString(oldPath);
        Assert.isValidString(newPath);
        ensureConnected();

        JFile oldFile = null;
        JFile newFile = null;

        oldFile = client.getFile(PathTools.resolvePath(remoteDir.getPath(), oldPath));
        newFile = client.getFile(PathTools.resolvePath(remoteDir.getPath(), newPath));

        try {
            oldFile.renameTo(newFile);

            fireEvent(new SftpRenameFileEvent(this, oldPath, newPath, remoteDir.getPath()));
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Returns the resolved name of a path on the remote file system, as
     * reported by the server.
     *
     * @return resolved name of valid path on the remote file system.
     *
     * @param path valid path on the remote file system. This
     *             can be a fully qualified path or relative to current directory.
     *
     * @throws SftpException if the path cannot be resolved.
     */
    public String getRealPath(String path) throws SftpException {
        Assert.isValidString(path);

        RealPathRequest r = requestFactory.getRealPathRequest(((SftpClient)client).getVersion());
        r.setPath(path);
        r.execute((SftpClient)client);

        return r.getRealPath(configuration.getServerCharset());
    }

    /**
     * Verifies if a provided path exists. A path may be relative to the current
     * working directory on the remote file system. <p> Note that if current
     * user does not have permission to access this path
     * this method will return <code>false</code>.
     *
     * @param path a path name that is to be validated.
     *
     * @return <code>true</code> if the attributes of the path can be obtained,
     *         otherwise <code>false</code>.
     */
    public boolean isValidPath(String path) throws SftpException {
        try {
            Assert.isValidString(path);

            AttributesRequest r = requestFactory.getAttributesRequest(((SftpClient)client).getVersion());

            // need to cover case when path is relative to current directory
            r.setPath(getRealPath(path));
            r.execute((SftpClient)client);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Interrupts file transferring. The method may not immediately take effect.
     */
    public void interrupt() {
        interruptRequested = true;
    }


    /**
     * Returns interrupt status. Returns true in case file transferring was
     * interrupted. The status stays set until {@link #reset()} is called.
     */
    public boolean interrupted() {
        return interruptRequested;
    }

    /**
     * Reset the interrupt status flag.
     */
    public void reset() {
        interruptRequested = false;
    }

    /**
     * Downloads the file with the specified name from the remote file system
     * to the current local directory using the same name as the remote file.
     *
     * @param remoteFileName valid name of the file on the remote file system
     *                       to be downloaded to local machine.
     *
     * @return local {@code File} object that represents the downloaded data.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws NullPointerException     if <code>remoteFileName</code> is <code>null</code>.
     * @throws SftpException            if permission to download the file is denied,
     *                                  file does not exist or other communication or access error occurs.
     */
    public synchronized File download(String remoteFileName) throws SftpException {
        String localFileName = PathTools.baseName(remoteFileName);
        if (isOutsideDirectory(localFileName)) {
            throw new SftpException(localFileName + " is not inside the local directory");
        }
        return download(localFileName, remoteFileName);
    }

    /**
     * Downloads the file with the specified name from the remote file system
     * to the current local directory using the specified local file name.
     *
     * @param localFileName  valid name to be used for the file on local
     *                       machine.
     * @param remoteFileName valid name of the file on the remote file system
     *                       to be downloaded to local machine.
     *
     * @throws NullPointerException     if <code>remoteFileName</code> or
     *                                  <code>localFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to download the file is denied,
     *                                  file does not exist or other communication or access error occurs.
     */
    public synchronized File download(String localFileName, String remoteFileName) throws SftpException {
        return resumeDownload(localFileName, remoteFileName, 0);
    }

    /**
     * Downloads the file with the specified name from the remote file system.
     *
     * @param stream open stream for writing data.
     * @param remoteFileName valid name of the file on the remote file system
     *                       to be downloaded to local machine.
     *
     * @throws NullPointerException     if open stream is <code>null</code> or <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to download the file is denied,
     *                                  file does not exist or other communication or access error occurs.
     */
    public synchronized void download(OutputStream stream, String remoteFileName) throws SftpException {
        Assert.notNull(stream);
        Assert.notNull(remoteFileName);
        ensureConnected();

        String realPath = PathTools.resolvePath(remoteDir.getPath(), remoteFileName);

        JFile remoteJFile = client.getFile(realPath);
        transferMode.download(remoteJFile, stream, 0);
    }

    /**
     * Downloads the file with the specified name from the remote file system.
     *
     * @param stream open stream for writing data.
     * @param remoteFileName valid name of the file on the remote file system
     *                       to be downloaded to local machine.
     * @param resumePos position of first byte to be downloaded (skip 'pos' first bytes) in remote file
     *
     * @throws NullPointerException     if open stream is <code>null</code> or <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to download the file is denied,
     *                                  file does not exist or other communication or access error occurs.
     */
    public synchronized void download(OutputStream stream, String remoteFileName, long resumePos) throws SftpException {
        Assert.notNull(stream);
        Assert.notNull(remoteFileName);
        ensureConnected();

        String realPath = PathTools.resolvePath(remoteDir.getPath(), remoteFileName);

        JFile remoteJFile = client.getFile(realPath);
        this.transferMode.download(remoteJFile, stream, resumePos);
    }

    /**
     * Resumes downloading of the file from the remote file system to a local
     * file with the same name, starting at the specified position.
     *
     * @param remoteFileName valid name of the file on the remote file system
     *                       to be downloaded.
     * @param pos position of first byte to be downloaded.
     * @throws NullPointerException     if <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to download the file is denied,
     *                                  file or directory does not exist or other communication or
     *                                  access error occurs.
     *
     * @return local {@code File} object that represents the downloaded data.
     */
    public synchronized File resumeDownload(String remoteFileName, long pos) throws SftpException {
        return resumeDownload(remoteFileName, remoteFileName, pos);
    }

    /**
     * Resumes downloading of the file from the remote file system to a local
     * file with the specified remote file position of already downloaded data.
     * If the position is not positive the local file is written from the start.
     *
     * @param localFileName  valid name to be used for the file on local
     *                       machine.
     * @param remoteFileName valid name of the file on the remote file system
     *                       to be downloaded.
     * @param pos position of first byte to be downloaded.
     * @throws NullPointerException     if <code>localFileName</code> or <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to download the file is denied,
     *                                  file or directory does not exist or other communication or
     *                                  access error occurs.
     *
     * @return local {@code File} object that represents the downloaded data.
     */
    public synchronized File resumeDownload(String localFileName, String remoteFileName, long pos) throws SftpException {

        Assert.notNull(localFileName);
        Assert.notNull(remoteFileName);
        ensureConnected();

        // find relative path to the specified remote file
        // in case it contains path information, e.g.:
        // dir1/dir2/file1.ext
        String realPath = PathTools.resolvePath(remoteDir.getPath(), remoteFileName);

        JFile remoteJFile = client.getFile(realPath);
        JFile localJFile = null;
        if (isAbsolutePath(localFileName)) {
            localJFile = localFileSystem.getFile(localFileName);
        } else {
            localJFile = localFileSystem.getFile(localDir, localFileName);
        }
        File f = new File(localJFile.getPath());
        if (pos <= 0) {
            FileOutputStream fos = null;
            try {
                f.getParentFile().mkdirs();
                fos = new FileOutputStream(f);
                currentFile = f;
                transferMode.download(remoteJFile, fos, pos);
            } catch (SftpException ex) {
                throw ex;
            } catch (Exception ex) {
                if (ex instanceof SftpException) {
                    throw (SftpException)ex;
                }
                throw new SftpException(ex.getMessage(), ex);
            } finally {
                IOTools.close(fos);
            }
        } else {
            transferMode.download(remoteJFile, localJFile, pos);
        }
        return f;
    }


    /**
     * Downloads the specified directory on the remote file system, including
     * its sub-directories, into a local directory of the same name in the
     * current local directory.
     * <p>
     * If some files or directories in the source directory cannot be downloaded
     * then some files are downloaded and SftpException is thrown with interruption cause.
     *
     * @param remoteDir path to the source directory on the remote file system
     *                  to download.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if access to the local directory is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void downloadDir(String remoteDir) throws SftpException {

        Assert.isValidString(remoteDir);
        ensureConnected();

        JFile savedRemoteDir = this.remoteDir;
        JFile savedLocalDir = localDir;
        try {
            setDir(PathTools.resolvePath(this.remoteDir.getPath(), remoteDir));
            setLocalDir(makeLocalDir(remoteDir));

            Enumeration enumeration = getDirListing();
            while (enumeration.hasMoreElements() && !interrupted()) {
                JFile f = (JFile)enumeration.nextElement();
                String name = f.getFilename();
                if (f.isDirectory()) {
                    downloadDir(name);
                } else {
                    download(name);
                }
            }
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        } finally {
            this.remoteDir = savedRemoteDir;
            localDir = savedLocalDir;
        }
    }

    /**
     * Downloads all files from the specified remote directory, recursively,
     * to the current local directory.
     * <p>
     * The failed files, if any, are retried. The maximum number of attempts is
     * determined by <code>retries</code> argument.
     *
     * @param retries maximum number of failure retries until the method returns.
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be downloaded or some other
     *                                  communication or access error occurs.
     */
    public synchronized void downloadDir(String remoteDir, int retries) throws SftpException {
        downloadDir(remoteDir, retries, 0);
    }

    /**
     * Downloads all files from the specified remote directory, recursively,
     * to the current local directory using a set amount of concurrent SFTP threads.
     * <p>
     * The failed files, if any, are retried. The maximum number of attempts is
     * determined by <code>retries</code> argument, and the delay in between
     * each attempt is set with <code>secondsBetweenRetries</code>.
     *
     * @param secondsBetweenRetries number of seconds to delay in between each retry.
     * @param retries maximum number of failure retries until the method returns.
     * @param remoteDir path to the source directory on the remote file system
     *                  to download.
     * @param threads number of concurrent DOWNLOAD threads to use; 0 or 1 downloads serially.
     *
     * @throws IllegalStateException if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be downloaded or some other
     *                                  communication or access error occurs.
     * @throws IllegalArgumentException if threads is less than <code>0</code>.
     */
    public synchronized void downloadDir(String remoteDir, int retries, int secondsBetweenRetries, int threads) throws SftpException {

        // Creates "threads" worker Sftp clients that share the following settings with
        // this client:
        //
        // 1.SshParameters
        // 2.LineTerminator
        // 3.Blocksize
        // 4.Socket Send Buffer Size
        // 5.Socket Receive Buffer Size
        // 6.EventListeners
        //
        // each worker then downloads its share of the directory's files, file by file.

        Assert.greaterOrEqual(threads, 0, strings[35]);

        if ((threads != 1) && (threads != 0)) {

            String currentRemoteDirOnEntry = getDir();
            setDir(remoteDir);

            File currentLocalDirOnEntry = getLocalDir();
            boolean okDone = false;
            String relativePath = FileTools.getDirectoryName(remoteDir);
            if (!relativePath.equals(strings[3])) {
                setLocalDir(makeLocalDir(relativePath));
            }

            // first, list all files in the target remote directory.
            Vector filesToTransfer = getRemoteFileList(remoteDir);

            // next, create parent dirs on the local file system.
            Vector leaves = listLeafDirectories(remoteDir);

            makeLocalDirs(leaves, new File(remoteDir));

            // navigate remote and local to root
            String startingRemoteDir = getDir();
            File startingLocalDir = getLocalDir();

            for (int i = 0; i <= retries; i++) {
                try {
                    startDownloadThreads(startingRemoteDir, startingLocalDir, filesToTransfer, threads);
                    okDone = true;
                } catch (Exception e) {
                    abortDownloadThreads();

                    if (i >= retries) {
                        throw wrapException(e);
                    }

                    // still entering loop, so must have more retries
                    // this means we must try and recover connection
                    // first, sleep for specified delay
                    if (i < retries) {
                        try {
                            Thread.sleep(secondsBetweenRetries * 1000);
                        } catch (InterruptedException ie) { }
                    }

                    // then reset connection
                    disconnect();
                    connect();
                }
                if (okDone) {
                    setDir(currentRemoteDirOnEntry);
                    setLocalDir(currentLocalDirOnEntry);
                    break;
                }
            }
        } else {
            downloadDir(remoteDir, retries, secondsBetweenRetries);
        }
    }

    private void startDownloadThreads(String currentDir, File localDir, Vector filesForTransfer, int threads) throws IOException {
        downloadItemsByPath.clear();
        downloadItems.clear();

        // pass each of the remote files to the download threads.
        int z = filesForTransfer.size();
        int count = 0;
        int m = threads;
        Vector c = new Vector();

        for (int i = 0; i < m; i++) {
            c.add(new Vector());
        }

        // assign each thread with the files for it to download
        for (int i = 0; i < z; i++) {
            if (count >= c.size()) {
                count = 0;
            }
            Vector v = (Vector)c.get(count);
            v.add(filesForTransfer.get(i));
            c.setElementAt(v, count);
            count = count + 1;
        }

        for (int i = 0; i < c.size(); i++) {
            Vector vc = (Vector)c.get(i);
            if (vc.size() != 0) {

                SftpDownloadItem sui = new SftpDownloadItem(this, localDir, currentDir, vc);
                // add the item to the array and have the thread run
                downloadItems.add(sui);
                for (int j = 0; j < vc.size(); j++) {
                    downloadItemsByPath.put(vc.get(j).toString(), sui);
                }
            }
        }

        // start em all
        for (int i = 0; i < downloadItems.size(); i++) {
            ((SftpDownloadItem)downloadItems.get(i)).start();
        }

        // wait for all the threads to complete
        for (int i = 0; i < downloadItems.size(); i++) {
            SftpDownloadItem sui = (SftpDownloadItem)downloadItems.get(i);
            if (interrupted()) {
                abortDownloadThreads();
                break;
            }
            if (sui.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) { /* do nothing */
                }
                i--;
            }
        }
    }

    /**
     * Aborts all download threads.
     */
    public void abortDownloadThreads() {
        for (int i = 0; i < downloadItems.size(); i++) {
            ((SftpDownloadItem)downloadItems.get(i)).cancelTransfer();
        }
    }

    /**
     * Aborts a download thread that is handling the specified path.
     *
     * @param path path used when calling download method directly in a thread.
     */
    public void abortDownloadThread(String path) {
        SftpDownloadItem item = (SftpDownloadItem)this.downloadItemsByPath.get(path);
        item.interruptTransfer();
    }

    /**
     * Downloads all files from the specified remote directory, recursively,
     * to the current local directory.
     * <p>
     * The failed files, if any, are retried again. The maximum number of attempts
     * is determined by <code>retries</code> argument, and the delay in between
     * each attempt is set with <code>secondsBetweenRetries</code>.
     *
     * @param retries maximum number of failure retries until the method returns.
     * @param secondsBetweenRetries number of seconds to delay in between each retry.
     * @param remoteDir path to the source directory on the remote file system
     *                  to download.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be downloaded or some other
     *                                  communication or access error occurs.
     */
    public synchronized void downloadDir(String remoteDir, int retries, int secondsBetweenRetries) throws SftpException {

        String d = getDir();
        setDir(remoteDir);
        File f = getLocalDir();
        boolean okDone = false;

        String relativePath = FileTools.getDirectoryName(remoteDir);
        if (!relativePath.equals(strings[3])) {
            setLocalDir(makeLocalDir(relativePath));
        }

        // first, list all files in the target remote directory.
        Vector filesToTransfer = getRemoteFileList(remoteDir);

        // next, create parent dirs on the local file system.
        Vector leaves = listLeafDirectories(remoteDir);

        makeLocalDirs(leaves, new File(remoteDir));

        // navigate remote and local to root
        String startingRemoteDir = getDir();
        File startingLocalDir = getLocalDir();

        for (int i = 0; i <= retries; i++) {
            try {
                downloadFilesSerially(startingRemoteDir, startingLocalDir, filesToTransfer);
                okDone = true;
            } catch (Exception e) {
                if (i >= retries) {
                    throw wrapException(e);
                }

                // still entering loop, so must have more retries
                // this means we must try and recover connection
                // first, sleep for specified delay
                if (i < retries) {
                    try {
                        Thread.sleep(secondsBetweenRetries * 1000);
                    } catch (InterruptedException ie) { }
                }
                // then reset connection
                disconnect();
                connect();
            }
            if (okDone) {
                setDir(d);
                setLocalDir(f);
                break;
            }
        }
    }

    private void downloadFilesSerially(String remoteDir, File localDir, Vector filesToTransfer) throws IOException {
        File baseDir = new File(remoteDir);
        while ((filesToTransfer.size() > 0) && !interrupted()) {
            // first, navigate to correct remote directory
            setDir(remoteDir);
            setLocalDir(localDir);

            // get file name
            String fileName = (String)filesToTransfer.elementAt(0);

            // make a local file for retrieval
            File newLocalFile = new File(fileName);
            String relativePath = FileTools.getRelativePath(baseDir, newLocalFile);
            if (relativePath != null && !relativePath.equals("")) {
                setDir(relativePath);
                File nf = makeLocalDir(relativePath);
                setLocalDir(nf);
            }

            // download the file
            download(newLocalFile.getName());
            filesToTransfer.remove(0);
        }
    }


    /**
     * Downloads all files named in the specified enumeration. If a specified source
     * file cannot be downloaded then some files are downloaded and
     * SftpException is thrown with interruption cause.
     *
     * @param enumeration Enumeration of remote file names.
     *
     * @throws NullPointerException     if <code>enumeration</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if some files cannot be downloaded or other
     *                                  communication or access error occurs.
     */
    public synchronized void mdownload(Enumeration enumeration) throws SftpException {
        Assert.notNull(enumeration);
        ensureConnected();
        while (enumeration.hasMoreElements() && !interrupted()) {
            download((String)enumeration.nextElement());
        }
    }

    /**
     * Downloads all files matching the specified regular expression from the
     * current directory on the remote file system to the current directory
     * on the local file system. Directories are skipped.
     *
     * @param filesPattern regular expression defining files naming rules.
     *
     * @throws NullPointerException     if <code>filesPattern</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if some files cannot be downloaded or other
     *                                  communication or access error occurs.
     */
    public synchronized void mdownload(String filesPattern) throws SftpException {
        Assert.notNull(filesPattern);
        ensureConnected();
        Vector vFileNames = new Vector();
        Enumeration e = getDirListing(filesPattern);
        while (e.hasMoreElements()) {
            JFile f = (JFile)e.nextElement();
            try {
                if (!f.isDirectory()) {
                    vFileNames.add(f.getFilename());
                }
            } catch (RequestException ex) {
                throw SftpExceptionFactory.getException(ex, f.getFilename());
            } catch (IOException ex) {
                throw new SftpException(ex.getMessage(), ex);
            }
        }
        mdownload(vFileNames.elements());
    }

    /**
     * Uploads the specified data to the current directory on the remote
     * file system using the provided name for the uploaded file.
     *
     * @param fileBytes data to upload.
     * @param remoteFileName  valid name to be used for the file on the remote file system.
     *
     * @throws NullPointerException     if <code>fileBytes</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(byte[] fileBytes, String remoteFileName) throws SftpException {
        upload(fileBytes, remoteFileName, false);
    }

    /**
     * Uploads the data of the specified stream to the current directory on the remote
     * file system using the provided name for the uploaded file.
     *
     * @param resume Specify whether to start upload at position 0 or at the
     * position of the already uploaded data.
     * @param input InputStream to upload from
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     *
     * @throws NullPointerException     if <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(InputStream input, String remoteFileName, boolean resume) throws SftpException {

        Assert.notNull(remoteFileName);
        ensureConnected();

        JFile remoteJFile = client.getFile(PathTools.resolvePath(remoteDir.getPath(), remoteFileName));

        // check resume position and work accordingly
        long offset = resumeOffset(remoteJFile, resume);
        transferMode.upload(input, remoteJFile, offset);
    }

    /**
     * Uploads the data of the specified stream to the current directory on the remote
     * file system using the provided name for the uploaded file.
     *
     * @param input InputStream to upload from
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     *
     * @throws NullPointerException     if <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(InputStream input, String remoteFileName) throws SftpException {
        upload(input, remoteFileName, false);
    }

    /**
     * Uploads the specified data to the current directory on the remote
     * file system using the provided name for the uploaded file.
     *
     * @param resume Specify whether to start upload at position 0 or at the
     * position of the already uploaded data.
     * @param fileBytes data to upload.
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     *
     * @throws NullPointerException     if <code>fileBytes</code> or <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(byte[] fileBytes, String remoteFileName, boolean resume) throws SftpException {
        Assert.notNull(fileBytes);
        upload(new ByteArrayInputStream(fileBytes), remoteFileName, resume);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the same name for the uploaded file.
     *
     * @param localFile source file.
     *
     * @throws NullPointerException     if <code>localFile</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(File localFile) throws SftpException {
        upload(localFile, false);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system under a temporary name built from the file name and
     * <code>uploadExt</code>, then replaces the file of the original name with it.
     * If <code>uploadExt</code> is not a valid string the file is uploaded directly.
     *
     * @param uploadExt extension of the temporary upload file.
     * @param localFile  uploaded file.
     *
     * @throws NullPointerException     if <code>localFile</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(String uploadExt, File localFile) throws SftpException {
        if (StringTools.isValidString(uploadExt)) {
            String remoteTempFileName = uploadExt.startsWith("") ? localFile.getName() + uploadExt : localFile.getName() + "" + uploadExt;
            upload(localFile, remoteTempFileName);
            if (!interruptRequested) {
                String remoteRealFileName = localFile.getName();
                deleteFile(remoteRealFileName);
                renameFile(remoteTempFileName, remoteRealFileName);
            }
        } else {
            upload(localFile);
        }
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the same name for the uploaded file.
     *
     * @param localFile  uploaded file.
     * @param resume     Specify whether to start upload always at position 0
     *                   or at the position of the already uploaded data.
     *
     * @throws NullPointerException     if <code>localFile</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(File localFile, boolean resume) throws SftpException {
        Assert.notNull(localFile);
        upload(localFile, localFile.getName(), resume);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the provided name for the uploaded file.
     *
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     * @param localFile local file path.
     *
     * @throws NullPointerException     if <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(File localFile, String remoteFileName) throws SftpException {
        upload(localFile, remoteFileName, false);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the provided name for the uploaded file.
     * If the local file is a directory, the directory is uploaded.
     *
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     * @param localFile local file path.
     * @param resume Specify whether to start upload always at position 0 or at
     * the position of already uploaded data.
     *
     * @throws NullPointerException     if <code>remoteFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(File localFile, String remoteFileName, boolean resume) throws SftpException {
        if (localFile.isDirectory()) {
            uploadDirectoryTo(localFile, remoteFileName);
        } else {
            FileInputStream file = null;
            currentFile = localFile;
            try {
                file = new FileInputStream(localFile);
                upload(file, remoteFileName, resume);
            } catch (IOException e) {
                throw new SftpException(e.getMessage(), e);
            } finally {
                IOTools.close(file);
            }
        }
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the same name for the uploaded file.
     * The local file can be specified relative to the current local directory or
     * as an absolute path.
     *
     * @param localFileName source file name in the current local directory or as absolute local path.
     *
     * @throws NullPointerException     if <code>localFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(String localFileName) throws SftpException {
        upload(localFileName, false);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the same name for the uploaded file.
     * The local file can be specified relative to the current local directory or
     * as an absolute path.
     *
     * @param localFileName source file name in the current local directory or as absolute local path.
     * @param resume Specify whether to start upload always at position 0 or at
     * the position of already uploaded data.
     *
     * @throws NullPointerException     if <code>localFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(String localFileName, boolean resume) throws SftpException {
        upload(localFileName, (isAbsolutePath(localFileName)) ? new File(localFileName).getName() : localFileName, resume);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using a provided name for the uploaded file.
     * The local file can be specified relative to the current local directory or
     * as an absolute path.
     *
     * @param localFileName  source file name in the current local directory or as absolute local path.
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     *
     * @throws NullPointerException     if <code>remoteFileName</code> or <code>localFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(String localFileName, String remoteFileName) throws SftpException {
        upload(localFileName, remoteFileName, false);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using a provided name for the uploaded file.
     * The local file can be specified relative to the current local directory or
     * as an absolute path.
     *
     * @param localFileName  source file name in the current local directory or as absolute local path.
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     * @param resume Specify whether to start upload always at position 0 or at
     * the position of already uploaded data.
     *
     * @throws NullPointerException     if <code>remoteFileName</code> or <code>localFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void upload(String localFileName, String remoteFileName, boolean resume) throws SftpException {
        upload((isAbsolutePath(localFileName)) ? new File(localFileName) : new File(localDir.getPath(), localFileName), remoteFileName, resume);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system with specified resume offset, using the same name for the uploaded file.
     *
     * @param file source file.
     * @param offset position of first byte to be uploaded (skip 'pos' first bytes) in file
     *
     * @throws NullPointerException     if <code>file</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws IllegalArgumentException if <code>file</code> is a directory.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void resumeUpload(File file, long offset) throws SftpException {
        resumeUpload(file, file.getName(), offset);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system with specified resume offset, using the provided name for the uploaded file.
     *
     * @param file source file.
     * @param remoteFileName  valid name to be used for the file on the remote file system.
     * @param offset position of first byte to be uploaded (skip 'pos' first bytes) in file
     *
     * @throws NullPointerException     if <code>file</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws IllegalArgumentException if <code>file</code> is a directory.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void resumeUpload(File file, String remoteFileName, long offset) throws SftpException {
        Assert.notNull(file);
        Assert.isTrue(!file.isDirectory(), strings[26]);
        currentFile = file;

        // create file instances to upload
        JFile localFile = localFileSystem.getFile(file.getPath());
        JFile remoteFile = client.getFile(PathTools.resolvePath(remoteDir.getPath(), remoteFileName));
        this.transferMode.upload(localFile, remoteFile, offset);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the same name for the uploaded file.
     * The local file is specified relative to the current local directory or as an absolute path.
     *
     * @param localFileName source file name in the current local directory or as absolute local path.
     * @param offset position  of first byte to be uploaded (skip 'pos' first bytes) in file
     *
     * @throws NullPointerException     if <code>localFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void resumeUpload(String localFileName, long offset) throws SftpException {
        resumeUpload(localFileName, localFileName, offset);
    }

    /**
     * Uploads the specified local file to the current directory on the remote
     * file system using the provided name for the uploaded file.
     * The local file can be specified relative to the current local directory or
     * as an absolute path.
     *
     * @param localFileName  valid source file name in the current local directory or as absolute local path.
     * @param remoteFileName path to the file on the remote file system to be
     *  uploaded.
     * @param offset position of first byte to be uploaded (skip 'pos' first bytes) in file
     *
     * @throws NullPointerException     if <code>remoteFileName</code> or <code>localFileName</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if permission to create the file is denied or
     *                                  other communication or access error occurs.
     */
    public synchronized void resumeUpload(String localFileName, String remoteFileName, long offset) throws SftpException {
        File localFile = (isAbsolutePath(localFileName)) ? new File(localFileName) : new File(localDir.getPath(), localFileName);
        resumeUpload(localFile, remoteFileName, offset);
    }

    /**
     * Uploads the specified local directory, including its sub-directories,
     * into a remote directory of the same name in the current remote directory.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be uploaded or other communication
     *                                  or access error occurs.
     */
    public synchronized void uploadDir(File localFile) throws SftpException {
        uploadDir(localFile, localFile.getName(), null);
    }

    /**
     * Uploads the specified local directory to the current remote directory
     * for a number of retries accompanied by a delay interval between retries.
     *
     * @param localFile path to local directory, as a file type
     * @param retries number of times to retry upload on error
     * @param secondsBetweenRetries seconds of interval between retries
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be uploaded or some other communication
     *  or access error occurs.
     */
    public synchronized void uploadDir(File localFile, int retries, int secondsBetweenRetries) throws SftpException {
        uploadDir(localFile, retries, null, secondsBetweenRetries);
    }


    /**
     * Uploads the specified local directory to the current remote directory
     * for a number of retries.
     *
     * @param localFile path to local directory, as a file type
     * @param retries number of times to retry upload on error
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be uploaded or some other communication
     *  or access error occurs.
     */
    public synchronized void uploadDir(File localFile, int retries) throws SftpException {
        uploadDir(localFile, retries, (String)null);
    }

    /**
     * Uploads the specified local directory to the current remote directory for
     * a number of retries.
     *
     * @param retries number of times to retry upload on error
     * @param localFile path to local directory, as a file type
     * @param remoteDirectory extension used for temporary upload file names, may be <code>null</code>
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be uploaded or some other communication
     *  or access error occurs.
     */
    public synchronized void uploadDir(File localFile, int retries, String remoteDirectory) throws SftpException {
        uploadDir(localFile, retries, 0, remoteDirectory);
    }

    /**
     * Uploads the specified local directory to the current remote directory for
     * a number of retries and with N concurrent upload threads.
     *
     * @param localFile path to local directory, as a file type
     * @param retries number of times to retry upload on error
     * @param remoteDirectory extension used for temporary upload file names, may be <code>null</code>
     * @param threads number of threads to use in uploading
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be uploaded or some other communication
     *  or access error occurs.
     */
    public synchronized void uploadDir(File localFile, int retries, String remoteDirectory,
            int threads) throws SftpException {
        uploadDir(localFile, retries, 0, remoteDirectory, threads);
    }

    /**
     * Uploads the specified local directory to the current remote directory for a
     * number of retries and a delay between retries in seconds.
     *
     * @param retries number of times to retry upload on error
     * @param localFile path to local directory, as a file type
     * @param remoteDirectory extension used for temporary upload file names, may be <code>null</code>
     * @param secondsBetweenRetries seconds of interval between retries
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if all files cannot be uploaded or some other communication
     *  or access error occurs.
     */
    public synchronized void uploadDir(File localFile, int retries, int secondsBetweenRetries,
            String remoteDirectory) throws SftpException {

        Assert.notNull(localFile);
        Assert.isTrue(localFile.exists(), localFile + strings[18]);
        Assert.isTrue(localFile.isDirectory(), localFile + strings[16]);
        ensureConnected();

        String d = getDir();
        if (!localFile.exists()) {
            throw new SftpException(strings[20] + localFile.getAbsolutePath() + strings[19]);
        }
        boolean okDone = false;
        makeDir(localFile.getName());
        setDir(localFile.getName());
        File f = getLocalDir();
        setLocalDir(localFile);

        // get local file list and remote dir list and save current directories
        Vector filesToTransfer = FileTools.listFiles(localFile);
        String currentRemoteDirName = getDir();
        Vector remoteDirList = FileTools.getEmptyDirList(localFile);
        makeRemoteDirs(remoteDirList, localFile);

        // now start the uploading
        for (int i = 0; i <= retries; i++) {
            try {
                uploadFilesSerially(currentRemoteDirName, remoteDirectory, filesToTransfer, localFile);
                okDone = true;
            } catch (Exception e) {
                if (i >= retries) {
                    throw wrapException(e);
                }

                // still entering loop, so must have more retries
                // this means we must try and recover connection
                // first, sleep for specified delay
                if (i < retries) {
                    try {
                        Thread.sleep(secondsBetweenRetries * 1000);
                    } catch (InterruptedException ie) { }
                }

                // then reset connection
                disconnect();
                connect();
            }
            if (okDone) {
                setDir(d);
                setLocalDir(f);
                break;
            }
        }
    }

    /**
     * Uploads the specified local directory to the current remote directory for
     * a number of retries and a delay between retries in seconds, also using a number
     * of parallel threads.
     *
     * @param retries number of times to retry upload on error
     * @param localFile path to local directory, as a file type
     * @param remoteDirectory extension used for temporary upload file names, may be <code>null</code>
     * @param secondsBetweenRetries seconds of interval between retries
     * @param threads number of threads to use in uploading; 0 or 1 uploads serially
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if threads is negative, all files cannot be uploaded
     *  or some other communication or access error occurs.
     */
    public synchronized void uploadDir(File localFile, int retries, int secondsBetweenRetries,
                                       String remoteDirectory, int threads) throws SftpException {

        Assert.notNull(localFile);
        Assert.isTrue(localFile.exists(), localFile + strings[18]);
        Assert.isTrue(localFile.isDirectory(), localFile + strings[16]);

        if ((threads != 1) && (threads != 0)) {
            if (threads < 0) {
                throw new SftpException(strings[21] + threads + strings[22]);
            }

            ensureConnected();

            String d = getDir();
            if (!localFile.exists()) {
                throw new SftpException(strings[20] + localFile.getAbsolutePath() + strings[19]);
            }
            boolean okDone = false;
            makeDir(localFile.getName());
            setDir(localFile.getName());
            File f = getLocalDir();
            setLocalDir(localFile);

            // get local file list and remote dir list and save current directories
            Vector filesToTransfer = FileTools.listFiles(localFile);
            String currentRemoteDirName = getDir();
            Vector remoteDirList = FileTools.getEmptyDirList(localFile);
            makeRemoteDirs(remoteDirList, localFile);

            for (int i = 0; i <= retries; i++) {
                try {
                    startUploadThreads(currentRemoteDirName, remoteDirectory, filesToTransfer, localFile, threads);
                    okDone = true;
                } catch (Exception e) {
                    abortUploadThreads();

                    if (i >= retries) {
                        throw wrapException(e);
                    }

                    // still entering loop, so must have more retries
                    // this means we must try and recover connection
                    // first, sleep for specified delay
                    if (i < retries) {
                        try {
                            Thread.sleep(secondsBetweenRetries * 1000);
                        } catch (Exception ie) { }
                    }

                    // then reset connection
                    disconnect();
                    connect();
                }
                if (okDone) {
                    setDir(d);
                    setLocalDir(f);
                    break;
                }
            }
        } else {
            uploadDir(localFile, retries, secondsBetweenRetries, remoteDirectory);
        }
    }

    private void uploadFilesSerially(String startingRemoteDir, String remoteDirectory,
            Vector filesToTransfer, File localFile) throws IOException {
        while ((filesToTransfer.size() > 0) && !interrupted()) {
            // navigate to remote dir
            setDir(startingRemoteDir);

            // grab one filename
            String fileName = (String)filesToTransfer.elementAt(0);

            // create new file
            File f = new File(fileName);

            // travel to appropriate remote dir
            String newPath = FileTools.getRelativePath(localFile, f);
            if (StringTools.isValidString(newPath)) {
                makeDirRecursive(startingRemoteDir + newPath);
            } else {
                newPath = startingRemoteDir;
            }
            setDir(newPath);

            if (f.isFile()) {
                upload(remoteDirectory, f);
            }

            filesToTransfer.remove(fileName);
        }
    }


    private void startUploadThreads(String currentRemoteDir, String remoteDirectory,
                                    Vector filesToTransfer, File localFile, int threads) throws IOException {

        uploadItemsByPath.clear();
        uploadItems.clear();

        // divide the array list into smaller lists to be processed by each thread
        int z = filesToTransfer.size();
        int count = 0;
        int m = threads;

        Vector c = new Vector();
        for (int i = 0; i < m; i++) {
            c.add(new Vector());
        }

        // assign each thread with the files for it to upload
        for (int i = 0; i < z; i++) {
            if (count >= c.size()) {
                count = 0;
            }
            Vector v = (Vector)c.get(count);
            v.add(filesToTransfer.get(i));
            c.setElementAt(v, count);
            count = count + 1;
        }

        for (int i = 0; i < c.size(); i++) {
            Vector vc = (Vector)c.get(i);
            if (vc.size() != 0) {
                SftpUploadItem sui = new SftpUploadItem(this, remoteDirectory, vc, currentRemoteDir, localFile);
                uploadItems.add(sui);
                for (int j = 0; j < vc.size(); j++) {
                    uploadItemsByPath.put(vc.get(j).toString(), sui);
                }
            }
        }

        for (int i = 0; i < uploadItems.size(); i++) {
            ((SftpUploadItem)uploadItems.get(i)).start();
        }

        for (int i = 0; i < uploadItems.size(); i++) {
            SftpUploadItem sui = (SftpUploadItem)uploadItems.get(i);
            if (interrupted()) {
                abortUploadThreads();
                break;
            }
            if (sui.getConnected()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) { }
                i--;
            }
        }
    }


    /**
     * Aborts all upload threads.
     */
    public void abortUploadThreads() {
        for (int i = 0; i < uploadItems.size(); i++) {
            ((SftpUploadItem)uploadItems.get(i)).cancelTransfer();
        }
    }

    /**
     * Aborts an upload thread that is handling the specified path.
     *
     * @param path path used when calling method upload directly in a thread.
     */
    public void abortUploadThread(String path) {
        SftpUploadItem item = (SftpUploadItem)uploadItemsByPath.get(path);
        item.interruptTransfer();
    }

    private synchronized void uploadDirectoryTo(File localDir, String remoteDirectoryName) throws SftpException {

        uploadDir(localDir, remoteDirectoryName, null);
    }

    /**
     * Uploads all files from the specified local directory, including its
     * sub-directories, to the remote file system.
     *
     * @param localDir the local directory whose files are to be uploaded.
     * @param remoteDirectoryName name of the directory on the remote file system to
     *                            upload to or to create.
     * @param uploadExt extension used for temporary upload file names, may be <code>null</code>.
     *
     * @throws NullPointerException     if <code>localDir</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws IllegalArgumentException if localDir does not exist or is not a directory.
     * @throws SftpException            if some files in the local directory cannot be
     *                                  uploaded or other access or communication error occurs.
     */
    public synchronized void uploadDir(File localDir, String remoteDirectoryName, String uploadExt) throws SftpException {

        Assert.notNull(localDir);
        Assert.isTrue(localDir.exists(), localDir + strings[18]);
        Assert.isTrue(localDir.isDirectory(), localDir + strings[16]);
        Assert.notNull(remoteDirectoryName);
        ensureConnected();

        JFile savedRemoteDir = remoteDir;
        JFile savedLocalDir = this.localDir;

        try {
            JFile remoteDir = client.getFile(this.remoteDir, remoteDirectoryName);
            if (!remoteDir.exists()) {
                remoteDir.createNewDirectory();
            }
            setDir(remoteDirectoryName);
            setLocalDir(localDir);

            Enumeration enumeration = getLocalDirListing(strings[17]);
            while (enumeration.hasMoreElements() && !interrupted()) {
                File f = (File)enumeration.nextElement();
                if (f.isDirectory()) {
                    uploadDir(f, f.getName(), uploadExt);
                } else {
                    upload(uploadExt, f);
                }
            }

        } catch (SftpException e) {
            throw e;
        } catch (IOException ioe) {
            throw new SftpException(ioe.getMessage(), ioe);
        } finally {
            remoteDir = savedRemoteDir;
            this.localDir = savedLocalDir;
        }
    }

    /**
     * Uploads all files named in the specified enumeration.
     * <p>
     * If some specified source file cannot be uploaded then some files are uploaded
     * and {@link SftpException} is thrown with interruption cause.
     *
     * @param files Enumeration of local file names.
     *
     * @throws NullPointerException     if <code>files</code> is <code>null</code>.
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if some files cannot be uploaded or other
     *                                  communication or access error occurs.
     */
    public synchronized void mupload(Enumeration files) throws SftpException {
        Assert.notNull(files);
        ensureConnected();

        while (files.hasMoreElements() && !interrupted()) {
            upload((String)files.nextElement());
        }
    }

    /**
     * Uploads all files matching the specified regular expression from the
     * current local directory to the current directory on the remote file system.
     * Directories are skipped.
     * <p>
     * If some specified source file cannot be uploaded then some files are uploaded
     * and {@link SftpException} is thrown with interruption cause.
     *
     * @param filesPattern regular expression defining files naming rules.
     *
     * @throws IllegalStateException    if there is no connection to SFTP server.
     * @throws SftpException            if some files cannot be uploaded or other
     *                                  communication or access error occurs.
     * @throws NullPointerException     if <code>filesPattern</code> is <code>null</code>.
     */
    public synchronized void mupload(String filesPattern) throws SftpException {
        Assert.notNull(filesPattern);
        ensureConnected();

        Vector vFiles = new Vector();
        Enumeration e = getLocalDirListing(filesPattern);
        while (e.hasMoreElements()) {
            File f = (File)e.nextElement();
            if (!f.isDirectory()) {
                vFiles.add(f.getName());
            }
        }
        mupload(vFiles.elements());
    }

    /**
     * Returns collection of fingerprints of the host keys known by the client.
     *
     * @return known host keys, or <code>null</code> if the host key verifier
     *         is not fingerprint based.
     */
    public SshHostKeys getHostKeys() {
        HostKeyVerifier v = configuration.getSshConfiguration().getTransportConfiguration().getHostKeyVerifier();
        return (v instanceof HostKeyFingerprintVerifier) ? ((HostKeyFingerprintVerifier)v).getKnownKeys() : null;
    }


    private synchronized void fireEvent(SftpEvent sftpEvent) {
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            sftpEvent.acceptListener((SftpListener)i.next());
        }
    }

    private static long resumeOffset(JFile remoteFile, boolean resume) throws SftpException {
        try {
            return resume && remoteFile.exists() ? remoteFile.getFilesize() : 0;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    private boolean isAbsolutePath(String file) {
        boolean b1 = file.startsWith("");
        boolean b2 = file.length() > 2 && Character.isLetter(file.charAt(0)) && (file.charAt(1) == ':') &&
                ((file.charAt(2) == '\\') || (file.charAt(2) == '/'));
        boolean b3 = file.startsWith(strings[23]);
        boolean b4 = (file.indexOf(strings[24]) >= 0);
        boolean b5 = !file.startsWith(strings[3]) && !file.startsWith("");

        return (b1 || b2 || b3 || b4) && b5;
    }

    private static boolean isOutsideDirectory(String relativePath) {
        Path p = Paths.get(relativePath).normalize();
        return p.getNameCount() > 0 && p.getName(0).toString().equals("..");
    }

    private boolean isEmptyRemoteDir(JFile remoteDir) throws SftpException {
        String d = getDir();
        setDir(remoteDir.getFilename());
        Enumeration e = getDirListing();
        boolean empty = true;
        while (e.hasMoreElements()) {
            JFile f = (JFile)e.nextElement();
            if (!f.getFilename().equals("") && !f.getFilename().equals(Sftp.strings[3])) {
                empty = false;
                break;
            }
        }
        setDir(d);
        return empty;
    }

    private Vector listLeafDirectories(String currentDir) throws SftpException {
        Vector leaves = new Vector();
        Enumeration e = getDirListing();
        try {
            while (e.hasMoreElements()) {
                JFile file = (JFile)e.nextElement();
                if (file.isDirectory() && !file.getFilename().equals("") && !file.getFilename().equals(strings[3])) {
                    if (isEmptyRemoteDir(file)) {
                        leaves.add(currentDir + "" + file.getFilename());
                    } else {
                        String d = getDir();
                        setDir(file.getFilename());
                        leaves.addAll(listLeafDirectories(currentDir + "" + file.getFilename()));
                        setDir(d);
                    }
                }
            }
            return leaves;
        } catch (Exception e1) {
            throw new SftpException(e1.getMessage(), e1);
        }
    }

    /**
     * Returns total number of files in a remote folder and its subdirectories, recursively.
     *
     * @param path Path to folder to examine
     * @return total number of files in the provided directory, or the count reached
     *         before an error occurred
     */
    public synchronized int getRecursiveDirectoryFileCount(String path) {
        int retLocal = 0;
        try {
            String d = getDir();
            setDir(path);
            retLocal = getRemoteFileList("").size();
            setDir(d);
        } catch (SftpException e1) { }
        return retLocal;
    }

    /**
     * Returns total size of a remote folder and its subdirectories, recursively.
     *
     * @param path Path to folder to examine
     * @return total size in bytes of the files in the provided directory, or the size
     *         summed before an error occurred
     */
    public synchronized long getRecursiveDirectorySize(String path) {
        long retLocal = 0;
        try {
            String d = getDir();
            setDir(path);
            Vector z = getRemoteFileList("");
            Object o;
            for (int i = 0; i < z.size(); i++) {
                o = z.elementAt(i);
                retLocal = retLocal + getFilesize(o.toString());
            }
            setDir(d);
        } catch (SftpException e) { }
        return retLocal;
    }

    /**
     * Returns a complete list of files in the current remote directory and
     * its sub-directories, recursively.
     *
     * @param path String object representing directory structure in the remote
     * filesystem.
     * @return Vector of JFile objects representing a recursive list of files.
     * @throws SftpException if communication is lost, file not found or a similar error
     * to the above occurs.
     */
    public synchronized Vector<JFile> getRemoteFileObjectList(String path) throws SftpException {
        Enumeration e;
        Vector v = new Vector();
        e = getDirListing();
        JFile file;
        String currentDir = getDir();
        while (e.hasMoreElements()) {
            file = (JFile)e.nextElement();
            try {
                if (file.isDirectory()) {
                    if (!file.getFilename().equals("") && !file.getFilename().equals(strings[3])) {
                        String curd = getDir();
                        setDir(file.getFilename());
                        v.addAll(getRemoteFileObjectList(currentDir + "" + file.getFilename()));
                        setDir(curd);
                    }
                } else {
                    v.add(file);
                }
            } catch (IOException e1) {
                throw new SftpException(e1.getMessage(), e1);
            }
        }
        return v;
    }

    /**
     *
     * Returns a complete list of file paths in the current remote directory and
     * its sub-directories, recursively.
     * To be used with {@link #downloadDir(String, int, int, int)}
     * or {@link #downloadDir(String, int, int)}
     *
     * @param path String object representing directory structure in the remote
     * filesystem.
     * @return Vector of String objects representing a recursive list of files.
     * @throws SftpException if communication is lost, file not found or a similar error
     * to the above occurs.
     */
    public synchronized Vector getRemoteFileList(String path) throws SftpException {
        Enumeration e;
        Vector v = new Vector();
        e = getDirListing();
        JFile file;
        String currentDir = getDir();
        while (e.hasMoreElements()) {
            file = (JFile)e.nextElement();
            try {
                if (file.isDirectory()) {
                    if (!file.getFilename().equals("") && !file.getFilename().equals(strings[3])) {
                        String curd = getDir();
                        setDir(file.getFilename());
                        v.addAll(getRemoteFileList(currentDir + "" + file.getFilename()));
                        setDir(curd);
                    }
                } else {
                    v.add(currentDir + "" + file.getFilename());
                }
            } catch (IOException e1) {
                throw new SftpException(e1.getMessage(), e1);
            }
        }
        return v;
    }

    private Enumeration listRemoteFiles(JFileFilter filter) throws SftpException {
        ensureConnected();

        try {
            JFile[] src = remoteDir.listFiles(filter);
            final Vector vector = new Vector(Arrays.asList(src));
            fireEvent(new SftpListingEvent(this, vector.elements()));
            return vector.elements();
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, remoteDir.getFilename());
        } catch (IOException e1) {
            throw new SftpException(e1.getMessage(), e1);
        }
    }

    private byte[] newDownloadBuffer() {
        byte[] buffer = null;
        if (downloadBlockSize != ADAPTIVE_BLOCK_SIZE) {
            buffer = new byte[downloadBlockSize];
        } else {
            if (((SftpClient)client).getConnection() instanceof SshConnection) {
                SshConnection sc = (SshConnection)((SftpClient)client).getConnection();
                int size = (int) sc.getChannel().getParameters().getLocalPacketSize() - 5 - 8;
                buffer = new byte[size > 0 ? size : defaultBufferSize];
            } else {
                buffer = new byte[defaultBufferSize];
            }
        }

        return buffer;
    }

    private byte[] newUploadBuffer() {
        byte[] buffer = null;
        if (uploadBlockSize != ADAPTIVE_BLOCK_SIZE) {
            buffer = new byte[uploadBlockSize];
        } else {
            if (((SftpClient)client).getConnection() instanceof SshConnection) {
                SshConnection sc = (SshConnection)((SftpClient)client).getConnection();
                int size = (int) sc.getChannel().getParameters().getRemotePacketSize() - 45;
                buffer = new byte[size > 0 ? size : defaultBufferSize];
            } else {
                buffer = new byte[defaultBufferSize];
            }
        }

        return buffer;
    }

    private void deleteRemoteRecursive(JFile remoteDir) throws SftpException {
        JFile[] files = null;
        try {
            if (!remoteDir.isDirectory()) {
                remoteDir.delete();
                fireEvent(new SftpDeleteFileEvent(this, remoteDir.getFilename(), remoteDir.getParentFile().getPath()));
            } else {
                files = remoteDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    SftpFile f = (SftpFile)files[i];
                    if (f.isDirectory()) {
                        deleteRemoteRecursive(f);
                    } else {
                        f.delete();
                        fireEvent(new SftpDeleteFileEvent(this, f.getFilename(), f.getParentFile().getPath()));
                    }
                }
                remoteDir.delete();
            }
            fireEvent(new SftpDeleteDirEvent(this, remoteDir.getFilename(), remoteDir.getParentFile().getPath()));
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, remoteDir.getPath()); 
        } catch (IOException e1) {
            throw new SftpException(e1.getMessage(), e1);
        }
    }

    private void ensureConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(strings[25]);
        }
    }

    private AttributesRequest fetchAttributes(String path) throws SftpException {
        Assert.isValidString(path);

        AttributesRequest r = requestFactory.getAttributesRequest(((SftpClient)client).getVersion());
        r.setPath(resolveRealPath(PathTools.resolvePath(remoteDir.getPath(), path)));
        r.execute((SftpClient)client);
        return r;
    }

    private void makeRemoteDirs(Vector remoteDirList, File localFile) throws SftpException {
        File remoteDirFile;
        String d = getDir();
        for (Enumeration x = remoteDirList.elements(); x.hasMoreElements();) {
            String newPath = (String)x.nextElement();
            remoteDirFile = new File(newPath);

            // get last dir part of the retrieved relative path
            try {
                String relativeDirPart = FileTools.getRelativePath(localFile, remoteDirFile, false);
                if (StringTools.isValidString(relativeDirPart)) {
                    makeDirRecursive(d + relativeDirPart);
                }
            } catch (IOException e) {
                throw new SftpException(e.getMessage(), e);
            }
        }
    }

    private void makeLocalDirs(Vector v, File rootDir) throws SftpException {
        File f;
        for (Enumeration enumeration = v.elements(); enumeration.hasMoreElements();) {
            String newPath = (String)enumeration.nextElement();
            f = new File(newPath);
            // get last dir part of the retrieved relative path
            try {
                String relativeDirPart = FileTools.getRelativePath(rootDir, f, false);
                if (StringTools.isValidString(relativeDirPart)) {
                    makeLocalDir(relativeDirPart);
                }
            } catch (IOException e) {
                throw new SftpException(e.getMessage(), e);
            }
        }
    }

    private String resolveRealPath(String path) {
        String realPath;
        try {
            realPath = getRealPath(path);
        } catch (Exception e) {
            realPath = path;
        }
        return realPath;
    }

    private void verifyRemoteDirectory(String originalPath, String absolutePath) throws SftpException {
        try {
            AttributesRequest r = requestFactory.getAttributesRequest(((SftpClient) client).getVersion());
            // check: is it really directory
            r.setPath(resolveRealPath(absolutePath));
            r.execute((SftpClient) client);
            if ((r.isDirectory() == null) || !r.isDirectory()) {
                throw new Exception(strings[2] + originalPath + strings[1]);
            }
        } catch (SftpException e) {
            // attributes could not be obtained: do not prevent the directory change
        } catch (Exception e) {
            throw new SftpException(e.getMessage(), e);
        }
    }
    
    private SftpException wrapException(Exception e) {
        return e instanceof SftpException ? (SftpException)e : new SftpException(e.getMessage(), e);
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x4B;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for(int i = 0, z = chars.length; i < z; i++) {
            switch(i % 0x05) {
                case 0x00:
                    chars[i] ^= 0x6D;
                    break;
                case 0x01:
                    chars[i] ^= 0x74;
                    break;
                case 0x02:
                    chars[i] ^= 0x0D;
                    break;
                case 0x03:
                    chars[i] ^= 0x6A;
                    break;
                default:
                    chars[i] ^= 0x4B;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * The Class SftpDownloadItem will be used in the multi-thread downloading
     * of a set amount of files defined in a directory.
     */
    private class SftpDownloadItem extends Thread {

        private Sftp client = null;
        private File localDir = null;
        private String currentDir = null;
        private boolean connected = true;
        private Vector filesToDownload = null;
        private File baseDir = null;
        private boolean cancelled = false;

        /**
         * Instantiates a new SftpDownloadItem.
         *
         * @param parentClient parent Sftp that will provide connection parameters
         * @param currentLocalDir path to the local folder where to download files
         * @param startingDir path to the remote ("server") folder from which to download files
         * @param filesToDownload a list of the names of the individual files
         * to download in the thread.
         */
        public SftpDownloadItem(Sftp parentClient, File currentLocalDir,
                                String startingDir, Vector filesToDownload) {
            // initialize all variables needed to download
            this.localDir = currentLocalDir;
            this.currentDir = startingDir;
            this.baseDir = new File(this.currentDir);
            this.filesToDownload = filesToDownload;
            SshParameters sshParameters = new SshParameters(parentClient.sshParameters);
            client = new Sftp(sshParameters, parentClient.configuration);
            if (parentClient.lineTerminator != null) {
                client.setLineTerminator(parentClient.lineTerminator);
            }
            client.setDownloadBlockSize(parentClient.getDownloadBlockSize());
            client.setReceiveBufferSize(parentClient.receiveBufferSize);
            client.setSendBufferSize(parentClient.sendBufferSize);
            client.listeners = parentClient.listeners;
            client.disableFileAccessLogging();
        }

        public boolean getConnected() {
            return this.connected;
        }

        public void interruptTransfer() {
            try {
                client.interrupt();
            } catch (Exception e) {
            }
        }

        public void cancelTransfer() {
            try {
                cancelled = true;
                client.interrupt();
            } catch (Exception e) {
            }
        }

        public void run() {
            try {
                client.connect();
                connected = true;

                if (client.getMode() == ASCII) {
                    client.setAscii();
                } else if (client.getMode() == BINARY) {
                    client.setBinary();
                } else if (client.getMode() == AUTO) {
                    client.setAuto(true);
                }

                for (Enumeration x = filesToDownload.elements(); x.hasMoreElements() && !cancelled; ) {
                    client.reset();
                    client.setDir(currentDir);
                    client.setLocalDir(localDir);
                    // grab one filename
                    String fileName = (String)x.nextElement();
                    File newLocalFile = new File(fileName);
                    String relativePath = FileTools.getRelativePath(baseDir, newLocalFile);
                    if (relativePath != null && !relativePath.equals("")) {
                        client.setDir(relativePath);
                        File nLocalDir = client.makeLocalDir(relativePath);
                        client.setLocalDir(nLocalDir);
                    }
                    try {
                        client.download(newLocalFile.getName());
                    } catch (SftpException e) {
                        if (client.interrupted()) {
                            continue;
                        }
                        throw e;
                    }
                }
            } catch (Exception e1) {
                // errors end this worker silently
            } finally {
                client.disconnect();
                this.connected = false;
            }
        }
    }

    /**
     * The Class SftpUploadItem will be used in the multi-thread uploading
     * of a set amount of files defined in a directory.
     */
    private class SftpUploadItem extends Thread {

        private Sftp client = null;
        private String remoteDirectory = null;
        private Vector filesToUpload = null;
        private File localFileBaseDir = null;
        private String currentDir = null;
        private boolean connected = true;
        private File currentFile = null;
        private boolean cancelled = false;

        /**
         * Instantiates a new SftpUploadItem.
         *
         * @param parentClient parent Sftp that will provide connection parameters
         * @param remoteDirectory extension used for temporary upload file names, may be null
         * @param filesToUpload a list of the names of the individual files to upload
         * @param currentDir path to the remote folder where to upload files
         * @param localFileBaseDir the base directory to be used for determining a file's relative path
         */
        public SftpUploadItem(Sftp parentClient, String remoteDirectory,
                              Vector filesToUpload, String currentDir, File localFileBaseDir) {
            // initialize all variables needed to upload
            SshParameters sshParameters = new SshParameters(parentClient.sshParameters);
            client = new Sftp(sshParameters, parentClient.configuration);
            if (parentClient.lineTerminator != null) {
                client.setLineTerminator(parentClient.lineTerminator);
            }
            client.setDownloadBlockSize(parentClient.getDownloadBlockSize());
            client.setReceiveBufferSize(parentClient.receiveBufferSize);
            client.setSendBufferSize(parentClient.sendBufferSize);
            client.listeners = parentClient.listeners;
            client.disableFileAccessLogging();

            this.remoteDirectory = remoteDirectory;
            this.filesToUpload = filesToUpload;
            this.currentDir = currentDir;
            this.localFileBaseDir = localFileBaseDir;
        }

        public boolean getConnected() {
            return this.connected;
        }

        public void interruptTransfer() {
            try {
                client.interrupt();
            } catch (Exception e) {
            }
        }

        public void cancelTransfer() {
            try {
                cancelled = true;
                client.interrupt();
            } catch (Exception e) {
            }
        }


        public void run() {
            try {
                client.connect();
                connected = true;

                if (client.getMode() == ASCII) {
                    client.setAscii();
                } else if (client.getMode() == BINARY) {
                    client.setBinary();
                } else if (client.getMode() == AUTO) {
                    client.setAuto(true);
                }

                for (Enumeration x = filesToUpload.elements(); x.hasMoreElements() && !cancelled;) {
                    client.reset();
                    client.setDir(currentDir);

                    // grab one filename
                    String fileName = (String)x.nextElement();
                    currentFile = new File(fileName);
                    String newPath = FileTools.getRelativePath(localFileBaseDir, currentFile);
                    if (StringTools.isValidString(newPath)) {
                        client.makeDirRecursive(currentDir + newPath);
                    } else {
                        newPath = currentDir;
                    }
                    client.setDir(newPath);
                    try {
                        client.upload(remoteDirectory, currentFile);
                    } catch (SftpException e) {
                        if (client.interrupted()) {
                            continue;
                        }
                        throw e;
                    }
                }
            } catch (Exception e1) {
                // errors end this worker silently
            } finally {
                client.disconnect();
                this.connected = false;
            }
        }
    }

    /**
     * The base and abstract class for all file transfer modes. This class and its
     * subclasses will be used for recognizing whether file is to be upload/downloaded
     * as ASCII or BINARY and make sure that correct translation for file is made and
     * correct method is used.
     */
    private abstract class TransferMode {

        protected final int code;

        protected String fileName = null;

        protected int eventMode = 0;

        protected long endTime = 0;

        protected long startTime = 0;

        protected long totalBytes = 0;

        protected long transferredBytes = 0;

        protected long readBytes = 0;

        protected TransferMode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }


        public synchronized void download(JFile remoteFile, JFile localFile, long pos) throws SftpException {

            InputStream in = null;
            OutputStream out = null;
            try {
                in = openIn(remoteFile, pos);
                out = openOut(localFile, pos);
                copyDownload(in, out, remoteFile.getFilename(), remoteFile.getFilesize() - pos, pos);
            } catch (RequestException e) {
                throw SftpExceptionFactory.getException(e, remoteFile.getFilename());
            } catch (IOException e1) {
                throw new SftpException(e1.getMessage(), e1);
            } finally {
                IOTools.close(in);
                IOTools.close(out);
            }
        }

        public synchronized void download(JFile remoteFile, OutputStream out, long pos) throws SftpException {
            JFileInputStream in = null;
            try {
                long t = remoteFile.getFilesize();
                in = new JFileInputStream(remoteFile, pos);
                copyDownload(in, out, remoteFile.getFilename(), t - pos, pos);
            } catch (RequestException e) {
                throw SftpExceptionFactory.getException(e, remoteFile.getFilename());
            } catch (IOException e1) {
                throw new SftpException(e1.getMessage(), e1);
            } finally {
                IOTools.close(in);
            }
        }

        public synchronized void upload(JFile localFile, JFile remoteFile, long pos) throws SftpException {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = openIn(localFile, pos);
                out = openOut(remoteFile, pos);
                copyUpload(in, out, localFile.getFilename(), localFile.getFilesize() - pos, pos);
            } catch (RequestException e) {
                throw SftpExceptionFactory.getException(e, remoteFile.getFilename());
            } catch (IOException e1) {
                throw new SftpException(e1.getMessage(), e1);
            } finally {
                IOTools.close(in);
                IOTools.close(out);
            }
        }

        public synchronized void upload(InputStream in, JFile remoteFile, long pos) throws SftpException {
            OutputStream out = null;
            try {
                out = openOut(remoteFile, pos);
                copyUpload(in, out, remoteFile.getFilename(), in.available(), pos);
            } catch (RequestException e) {
                throw SftpExceptionFactory.getException(e, remoteFile.getFilename());
            } catch (IOException e1) {
                throw new SftpException(e1.getMessage(), e1);
            } finally {
                IOTools.close(out);
            }
        }

        protected void copy(InputStream in, OutputStream out, byte[] buffer, long pos) throws SftpException {
        }

        protected void fireProgressEvent() {
            String localFileName = "";
            if (currentFile != null) {
                localFileName = currentFile.getAbsolutePath();
            }
            fireEvent(new SftpProgressEvent(
                Sftp.this, fileName, remoteDir.getPath(), localFileName, eventMode,
                transferredBytes, readBytes, totalBytes));
        }

        protected InputStream openIn(JFile remoteFile, long offset) throws IOException {
            return new JFileInputStream(remoteFile, offset);
        }

        protected OutputStream openOut(JFile localFile, long offset) throws IOException {
            return new JFileOutputStream(localFile, offset);
        }

        private void copyDownload(InputStream in, OutputStream out, String srcFile, long size, long pos) throws SftpException {
            this.fileName = srcFile;
            totalBytes = size;
            // 1 marks a download in progress events
            eventMode = 1;

            copy(in, out, newDownloadBuffer(), pos);

            fireDownloadEvent();
        }

        private void fireDownloadEvent() {
            fireEvent(new SftpDownloadEvent(Sftp.this, fileName, remoteDir.getPath(), "", transferredBytes, endTime - startTime));
        }

        private void fireUploadEvent() {
            fireEvent(new SftpUploadEvent(Sftp.this, fileName, remoteDir.getPath(), "", transferredBytes, endTime - startTime));
        }

        private void copyUpload(InputStream in, OutputStream out, String srcFile, long size, long pos) throws SftpException {
            this.fileName = srcFile;
            totalBytes = size;
            // 0 marks an upload in progress events
            eventMode = 0;

            copy(in, out, newUploadBuffer(), pos);

            fireUploadEvent();
        }
    }

    private final class TextMode extends TransferMode {

        private static final String defaultLineTerminator;
        
        static {
            defaultLineTerminator = decodeString(prepareChars(""));
        }

        private static final int textCode = 1;

        private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
        };
        
        public TextMode() {
            super(textCode);
        }

        protected void copy(InputStream in, OutputStream out, byte[] buffer, final long pos) throws SftpException {
            this.transferredBytes = pos;
            this.readBytes = 0;
            startTime = System.currentTimeMillis();

            LineReader lr = newLineReader(in);
            LineWriter lw = newLineWriter(out);

            try {
                fireProgressEvent();
                String line = lr.readLine();
                while ((line != null) && !interrupted()) {
                    if (lr.hasDelimiter()) {
                        lw.writeLine(line);
                    } else {
                        lw.write(line);
                    }
                    transferredBytes += line.length();
                    readBytes = line.length();
                    fireProgressEvent();

                    line = lr.readLine();
                }

                endTime = System.currentTimeMillis();
            } catch (IOException e) {
                throw new SftpException(e.getMessage(), e);
            } finally {
                lr.safeClose();
                lw.safeClose();
            }
        }

        protected InputStream openIn(JFile remoteFile, long offset) throws IOException {
            JAcl.Mask mask = new JAcl.Mask();
            mask.setReadData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenExisting(true);
            flags.setReadLock(true);
            flags.setText(true);
            JRandomAccessFile file = remoteFile.getRandomAccessFile(flags, mask);
            file.setFilePointer(offset);
            return new JFileInputStream(file);
        }

        protected OutputStream openOut(JFile localFile, long offset) throws IOException {
            JAcl.Mask mask = new JAcl.Mask();
            mask.setWriteData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenOrCreate(true);
            flags.setCreateTruncate(offset == 0);
            flags.setWriteLock(true);
            flags.setText(true);
            JRandomAccessFile file = localFile.getRandomAccessFile(flags, mask);
            file.setFilePointer(offset);
            return new JFileOutputStream(file);
        }

        private String getLocalLineTerminator() {
            final String terminator = System.getProperty(strings[0]);
            return terminator != null ? terminator : defaultLineTerminator;
        }

        private LineReader newLineReader(InputStream in) {
            // uploads read local text, downloads read remote text
            final String delimiter = (eventMode == 0) ? getLocalLineTerminator() : getRemoteLineTerminator();
            return new LineReader(new BufferedInputStream(in), delimiter);
        }

        private String getRemoteLineTerminator() {
            final String delimiter = ((SftpClient)client).getStringExtension(strings[1]);
            if (delimiter != null) {
                return delimiter;
            } else {
                return lineTerminator != null ? lineTerminator : getLocalLineTerminator();
            }
        }

        private LineWriter newLineWriter(OutputStream out) {
            final String delimiter = (eventMode == 0) ? getRemoteLineTerminator() : getLocalLineTerminator();
            return new LineWriter(new BufferedOutputStream(out), delimiter);
        }
        
        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if(chars.length < 2) {
                chars[0] ^= 0x02;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            for(int i = 0, z = chars.length; i < z; i++) {
                switch(i % 0x05) {
                    case 0x00:
                        chars[i] ^= 0x47;                    
                        break;
                    case 0x01:
                        chars[i] ^= 0x46;                    
                        break;
                    case 0x02:
                        chars[i] ^= 0x12;                    
                        break;
                    case 0x03:
                        chars[i] ^= 0x14;                    
                        break;
                    default:
                        chars[i] ^= 0x02;
                        break;
                }
            }
            return new String(chars).intern();
        }        
    }

    private final class BinaryMode extends TransferMode {

        private static final int binaryCode = 2;

        public BinaryMode() {
            super(binaryCode);
        }

        protected void copy(InputStream in, OutputStream out, byte[] buffer, final long pos) throws SftpException {
            this.transferredBytes = pos;
            this.readBytes = 0;

            startTime = System.currentTimeMillis();
            fireProgressEvent();

            try {
                int rd = in.read(buffer);
                while ((rd != -1) && !interrupted()) {
                    out.write(buffer, 0, rd);
                    transferredBytes += rd;
                    readBytes = rd;

                    fireProgressEvent();
                    rd = in.read(buffer);
                }
                endTime = System.currentTimeMillis();
            } catch (Exception ex) {
                throw wrapException(ex);
            }
        }

        protected InputStream openIn(JFile remoteFile, long offset) throws IOException {
            JAcl.Mask mask = new JAcl.Mask();
            mask.setReadData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenExisting(true);
            flags.setReadLock(true);
            JRandomAccessFile file = remoteFile.getRandomAccessFile(flags, mask);
            file.setFilePointer(offset);
            return new JFileInputStream(file);
        }

        protected OutputStream openOut(JFile localFile, long offset) throws IOException {
            JAcl.Mask mask = new JAcl.Mask();
            mask.setWriteData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenOrCreate(true);
            flags.setCreateTruncate(offset == 0);
            flags.setWriteLock(true);
            JRandomAccessFile file = localFile.getRandomAccessFile(flags, mask);
            file.setFilePointer(offset);
            return new JFileOutputStream(file);
        }
    }

    private final class AutoMode extends TransferMode {

        private static final int autoCode = 0;

        private static final String textPrimaryType = decodeString(prepareChars(""));

        public AutoMode() {
            super(autoCode);
        }

        public void download(JFile remoteFile, JFile localFile, long pos) throws SftpException {
            selectMode(remoteFile.getFilename()).download(remoteFile, localFile, pos);
        }

        public void download(JFile remoteFile, OutputStream out, long pos) throws SftpException {
            selectMode(remoteFile.getFilename()).download(remoteFile, out, pos);
        }

        public void upload(JFile localFile, JFile remoteFile, long pos) throws SftpException {
            selectMode(localFile.getFilename()).upload(localFile, remoteFile, pos);
        }

        public void upload(InputStream in, JFile remoteFile, long pos) throws SftpException {
            selectMode(remoteFile.getFilename()).upload(in, remoteFile, pos);
        }

        private TransferMode selectMode(String fileName) {
            return isTextFile(fileName) ? new TextMode() : new BinaryMode();
        }

        private boolean isTextFile(String fileName) {
            String mimeType = new MimetypesFileTypeMap().getContentType(fileName);
            try {
                MimeType type = new MimeType(mimeType);
                return type.getPrimaryType().equals(textPrimaryType);
            } catch (MimeTypeParseException e) {
                return false;
            }
        }
        
        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if(chars.length < 2) {
                chars[0] ^= 0x15;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            for(int i = 0, z = chars.length; i < z; i++) {
                switch(i % 0x05) {
                    case 0x00:
                        chars[i] ^= 0x24;                    
                        break;
                    case 0x01:
                        chars[i] ^= 0x72;                    
                        break;
                    case 0x02:
                        chars[i] ^= 0x18;                    
                        break;
                    case 0x03:
                        chars[i] ^= 0x2B;                    
                        break;
                    default:
                        chars[i] ^= 0x15;
                        break;
                }
            }
            return new String(chars).intern();
        }        
    }

    private class SftpConnectionCloser implements Connection.ConnectionClosedListener {

        private final Sftp owner;

        public SftpConnectionCloser(Sftp owner) {
            this.owner = owner;
        }

        public void onConnectionClosed(Connection c) {
            try {
                SftpClient client = (SftpClient)owner.client;
                client.reader.close();
                client.writer.close();
                client.logger.close();
                client.connection.close();
            } catch(Exception e) {}
        }
    }
}
