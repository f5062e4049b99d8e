/*
 * Stores the settings shared by every protocol implementation in protected fields, and declares
 * the server operations as abstract methods for subclasses to supply. Listener bookkeeping is
 * synchronized on the instance, while fireEvent dispatches from a copied list outside the lock. A
 * volatile interrupted flag is raised by interrupt and stays up until reset. deleteDirRecursive is
 * built only from the abstract getDir, setDir, getDirListing, deleteFile and deleteDir.
 */
package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The protocol side of an {@link Ftp} client: holds the connection settings and listeners that every
 * implementation shares, and declares the operations that an implementation carries out on the server.
 */
public abstract class FtpImplementation {

    /**
     * Null until setFtp is called; this class itself only stores it.
     */
    protected Ftp ftp;

    protected String host;
    /**
     * Defaults to 21, the standard FTP control port, until setPort changes it.
     */
    protected int port = 21;
    protected String user;
    protected String password;
    protected String account;

    /**
     * timeout, linger and keepAlive match parameters of FtpConnection.openOutgoing; this class
     * only stores them.
     */
    protected int timeout;
    /**
     * Starts at -1 rather than 0, so an unset linger stays distinguishable from an explicit 0.
     */
    protected int linger = -1;
    protected boolean keepAlive;
    protected boolean autoDetectIpv6;

    /**
     * clearProxySettings returns all five of these to null or 0 in one call.
     */
    protected String proxyHostname;
    protected int proxyPort;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyType;

    protected String targetFile;
    protected String targetPath;

    /**
     * Defaults to 8192; nothing in this class checks the value, so a zero or negative size is
     * stored as given.
     */
    protected int blockSize = 8192;
    /**
     * Charset name used by getInputStreamReader; null there means the platform default charset.
     */
    protected String encodingWire;
    protected boolean autoMode;
    /**
     * Volatile so that interrupt called on one thread is seen by another thread that polls
     * interrupted(); only reset clears it.
     */
    protected volatile boolean interrupted;

    /**
     * Returned by both getEncoding and getDiskEncoding; setEncoding is its only setter here.
     */
    private String diskEncoding;
    private String portAddress;
    /**
     * Null until setTimezone is called, in which case getTimeZone falls back to the JVM default.
     */
    private TimeZone timeZone;
    private boolean preserveDownloadTimestamp;
    private boolean preserveUploadTimestamp;
    private boolean debug;
    /**
     * Defaults to standard output; debugPrint writes nothing while this is null.
     */
    private PrintStream debugStream = System.out;
    /**
     * Every accessor holds this object's lock, and fireEvent copies the list under that lock
     * before dispatching.
     */
    private Vector listeners = new Vector();

    public void setFtp(Ftp ftp) {
        this.ftp = ftp;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getLinger() {
        return linger;
    }

    public void setLinger(int linger) {
        this.linger = linger;
    }

    /**
     * The argument is ignored; the stored keepAlive setting is returned either way.
     */
    public boolean getKeepAlive(boolean keepAliveFlag) {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    public void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
    }

    public void setProxyHost(String hostname, int port) {
        proxyHostname = hostname;
        proxyPort = port;
    }

    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void clearProxySettings() {
        proxyHostname = null;
        proxyPort = 0;
        proxyUsername = null;
        proxyPassword = null;
        proxyType = null;
    }

    public String getProxyHostname() {
        return proxyHostname;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getBlockTransferSize() {
        return blockSize;
    }

    public void setBlockTransferSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public String getEncoding() {
        return diskEncoding;
    }

    public void setEncoding(String encoding) {
        diskEncoding = encoding;
    }

    protected String getDiskEncoding() {
        return diskEncoding;
    }

    public String getWireEncoding() {
        return encodingWire;
    }

    public void setWireEncoding(String wireEncoding) {
        encodingWire = wireEncoding;
    }

    /**
     * Looks up the default on every call, so a change of the JVM default zone shows through until
     * a zone is set explicitly.
     */
    public TimeZone getTimeZone() {
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * Passing null restores the fallback to the JVM default.
     */
    public void setTimezone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    public boolean getPreserveDownloadTimestamp() {
        return preserveDownloadTimestamp;
    }

    public void setPreserveDownloadTimestamp(boolean preserve) {
        preserveDownloadTimestamp = preserve;
    }

    public boolean getPreserveUploadTimestamp() {
        return preserveUploadTimestamp;
    }

    public void setPreserveUploadTimestamp(boolean preserve) {
        preserveUploadTimestamp = preserve;
    }

    public void setAuto(boolean auto) {
        autoMode = auto;
    }

    /**
     * Only raises the flag; nothing here stops a transfer, and the flag stays raised until reset.
     */
    public void interrupt() {
        interrupted = true;
    }

    public boolean interrupted() {
        return interrupted;
    }

    /**
     * The only way to clear the flag raised by interrupt.
     */
    public void reset() {
        interrupted = false;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    /**
     * Prints only when debug is on, a stream is set and the message is non-null; otherwise the
     * message is dropped.
     */
    protected void debugPrint(String message) {
        if (debug && debugStream != null && message != null) {
            debugStream.println(message);
        }
    }

    /**
     * Vector.contains compares with equals, so adding an equal listener twice keeps one entry,
     * which then gets each event once.
     */
    public synchronized void addListener(FtpListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removeListener(FtpListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Returns the live Vector, not a copy, so changes made through it show up in later dispatches.
     */
    public synchronized Vector getListeners() {
        return listeners;
    }

    /**
     * Replaces the list wholesale. An entry that appears twice in the given Vector receives each
     * event twice, and accept skips a null entry.
     */
    public synchronized void setListeners(Vector listeners) {
        this.listeners = listeners;
    }

    protected synchronized boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /**
     * Copying under the lock and dispatching after releasing it lets a callback add or remove
     * listeners without disturbing this loop. It also keeps other threads from waiting on slow
     * callbacks. A listener added during dispatch gets only later events.
     */
    protected void fireEvent(FtpEvent event) {
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (Enumeration e = targets.elements(); e.hasMoreElements();) {
            event.accept((FtpListener) e.nextElement());
        }
    }

    /**
     * Skips the first bytes of a local stream, as a resumed upload starts after them.
     */
    protected void skip(InputStream in, long count) throws FtpException {
        try {
            // InputStream.skip may skip fewer bytes than asked, so the loop repeats until count
            // reaches 0; for example, count 10000 with skips of 8192 and 1808 ends after two
            // rounds.
            while (count > 0) {
                long skipped = in.skip(count);
                // A skip of 0 or less, as at end of stream, ends the loop and leaves the rest
                // unskipped without an error.
                if (skipped <= 0) {
                    break;
                }
                count -= skipped;
            }
        } catch (IOException e) {
            // Wraps the I/O failure and keeps its message and cause.
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Reads a listing stream in the wire encoding, when one is set.
     */
    protected InputStreamReader getInputStreamReader(InputStream in) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return encodingWire != null ? new InputStreamReader(in, encodingWire) : new InputStreamReader(in);
    }

    /**
     * Deletes a remote directory with its files and subdirectories.
     */
    protected void deleteDirRecursive(String dirName) throws FtpException {
        // Saved so the finally block can return to the directory the caller was in.
        String oldDir = getDir();
        setDir(dirName);
        try {
            // Names in the listing are relative to dirName, which is why its files and
            // subdirectories are removed while it is the current directory.
            for (Enumeration e = getDirListing("").elements(); e.hasMoreElements();) {
                FtpFile file = (FtpFile) e.nextElement();
                String name = file.getFilename();
                if (!file.isDirectory()) {
                    deleteFile(name);
                } else if (!name.equals(".") && !name.equals("..")) {
                    // Subdirectories go to deleteDir with recursive set to true, while dirName
                    // itself is later passed with false once the loop has finished.
                    deleteDir(name, true);
                }
            }
        } finally {
            // Runs even when a delete fails, so the caller's working directory is restored.
            setDir(oldDir);
        }
        // Runs only when the loop finished without an exception. It runs after returning to
        // oldDir, where dirName was first entered, so the name resolves as it did for setDir.
        deleteDir(dirName, false);
    }

    public abstract void connect() throws FtpException;

    public abstract void connect(boolean login) throws FtpException;

    public abstract void login() throws FtpException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract String issueCommand(String cmd) throws FtpException;

    public abstract String issueCommandCheck(String cmd) throws FtpException;

    public abstract boolean isFeatureSupported(String feature);

    public abstract OutputStream getOutputStream(String destinationFile, boolean append, long restart) throws FtpException;

    public abstract String uploadUnique(InputStream localFile, String fileName) throws FtpException;

    public abstract String upload(InputStream localFile, String fileName, boolean append, long offset, long fileSize, boolean unique) throws FtpException;

    public abstract InputStream getInputStream(String remoteFile, long restart) throws FtpException;

    public abstract void download(OutputStream localFile, String remoteFile, long restart) throws FtpException;

    public abstract long getFileSize(String remoteFile) throws FtpException;

    public abstract Date getFileTimeStamp(String remoteFile) throws FtpException;

    public abstract void setFileModificationTime(String remoteFile, Date date) throws FtpException;

    public abstract void setFileCreationTime(String remoteFile, Date date) throws FtpException;

    public abstract void setFileTimeStamp(String remoteFile, Date date) throws FtpException;

    public abstract void deleteFile(String remoteFile) throws FtpException;

    public abstract void renameFile(String oldName, String newName) throws FtpException;

    public abstract String getDirListingAsString(String remoteDir) throws FtpException;

    /**
     * deleteDirRecursive calls this with an empty string for the current directory, and it casts
     * every element to FtpFile.
     */
    public abstract Vector getDirListing(String remoteDir) throws FtpException;

    public abstract FtpFile getMachineFileListing(String remoteEntry) throws FtpException;

    public abstract Vector getMachineDirListing(String remoteDir, String nameListFilter) throws FtpException;

    public abstract Vector getMachineDirListing(String remoteDir) throws FtpException;

    public abstract Vector getFeatures() throws FtpException;

    public abstract Vector getNameListing(String remoteDir) throws FtpException;

    /**
     * deleteDirRecursive uses getDir and setDir together to save and restore the working
     * directory.
     */
    public abstract String getDir() throws FtpException;

    public abstract void setDir(String dirName) throws FtpException;

    public abstract void dirUp() throws FtpException;

    public abstract void setErrorOnSizeCommand(boolean option);

    public abstract boolean getErrorOnSizeCommand();

    public abstract void makeDir(String dirName) throws FtpException;

    public abstract void deleteDir(String dirName, boolean recursive) throws FtpException;

    public abstract String getSystemType() throws FtpException;

    public abstract String noop() throws FtpException;

    public abstract int getTransferMode();

    public abstract void setUseEPSV(boolean useEpsv);

    public abstract boolean getUseEPSV();

    public abstract boolean getUseEPRT();

    public abstract void setUseEPRT(boolean useEprt);

    public abstract void setTransferMode(int mode) throws FtpException;

    public abstract boolean isPassive();

    public abstract void setPassive(boolean pasv);

    public abstract void setSendBufferSize(int bufferSize);

    public abstract void setReceiveBufferSize(int bufferSize);

    public abstract void setNATAddress(String address) throws FtpException;

    public abstract String getNATAddress();

    public abstract void setCompression(boolean b);

    public abstract boolean getCompression();

    public abstract int getResponseCode();

    public abstract int getDataPort();

    public abstract void setConnectBeforeCommand(boolean connectBeforeCommand);

    public abstract boolean getConnectBeforeCommand();

    public abstract void setDataPort(int dataPort);

    public abstract int getDataPortStart();

    public abstract int getDataPortEnd();

    public abstract void setDataPortStart(int dataPortStart);

    public abstract void setDataPortEnd(int dataPortEnd);

    public abstract void changePassword(String oldPass, String newPass) throws FtpException;

    public abstract void readResponse() throws FtpException;
}
