/*
 * Adapts an Ftps client to the FileTransfer interface. Most methods forward their arguments
 * unchanged to the client held in impl. Each method whose call can fail catches any Exception and
 * rethrows what FileTransferException.wrap returns, so callers handle one exception type.
 * Directory listings are the one translated result: FtpFile entries are copied into
 * FileTransferRemoteFile objects. Every constructor ends in the private one, which attaches an
 * FtpEventBridge over the listeners vector, so listeners registered here get the client's events
 * with this object as their source.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftps.Ftps;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A {@link FileTransfer} over FTP with SSL/TLS (explicit unless set otherwise), through an {@link Ftps} client.
 */
public class FtpsTransfer implements FileTransfer {

    /**
     * The client every call goes to. The private constructor assigns it and getImplementation
     * returns it as is, so settings changed directly on the client are the ones this object
     * reports.
     */
    protected Ftps impl;

    /**
     * Registered FileTransferListener objects. The same vector is handed to the FtpEventBridge, so
     * adding or removing here changes who gets the client's events without registering again.
     * Vector methods are synchronized, so the bridge can read it while another thread adds or
     * removes.
     */
    protected final Vector listeners = new Vector();

    /**
     * Builds the client with its no-argument constructor; host, credentials and port can be given
     * later through the setters below.
     */
    public FtpsTransfer() throws FileTransferException {
        this(new Ftps());
    }

    /**
     * Both forward to the Ftps constructor of the same arity; port is a primitive here, so no
     * default applies.
     */
    public FtpsTransfer(String hostname, String username, String password) throws FileTransferException {
        this(new Ftps(hostname, username, password));
    }

    public FtpsTransfer(String hostname, String username, String password, int port) throws FileTransferException {
        this(new Ftps(hostname, username, password, port));
    }

    /**
     * A null port falls back to 21, the standard FTP control port: null gives new Ftps(host, user,
     * password, 21), while 990 is passed on as 990.
     */
    public FtpsTransfer(String hostname, String username, String password, Integer port)
            throws FileTransferException {
        this(hostname, username, password, port != null ? port.intValue() : 21);
    }

    public FtpsTransfer(String hostname, String username, String password, File localDir)
            throws FileTransferException {
        // localDir goes to the client's constructor; getLocalDir and setLocalDir read and change
        // it later.
        this(new Ftps(hostname, username, password, localDir));
    }

    /**
     * Field initializers run before this body, so listeners is already a live vector when the
     * bridge is created and attached.
     */
    private FtpsTransfer(Ftps impl) {
        this.impl = impl;
        impl.addFtpListener(new FtpEventBridge(this, listeners));
    }

    /**
     * Connection failures of any kind, checked or unchecked, leave through
     * FileTransferException.wrap; the same catch-and-wrap shape repeats in each forwarding method
     * below that can fail.
     */
    public void connect() throws FileTransferException {
        try {
            impl.connect();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void deleteDir(String dir) throws FileTransferException {
        try {
            impl.deleteDir(dir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void deleteDir(String dir, boolean emptyDir) throws FileTransferException {
        try {
            impl.deleteDir(dir, emptyDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void deleteFile(String filename) throws FileTransferException {
        try {
            impl.deleteFile(filename);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void disconnect() throws FileTransferException {
        try {
            impl.disconnect();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Forwarded without a try block, like the plain getters and setters, so a runtime exception
     * from the client reaches the caller unwrapped.
     */
    public void abortUploadThreads() {
        impl.abortUploadThreads();
    }

    public void abortDownloadThreads() {
        impl.abortDownloadThreads();
    }

    public long getRecursiveDirectorySize(String dir) throws FileTransferException {
        try {
            return impl.getRecursiveDirectorySize(dir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public int getRecursiveDirectoryFileCount(String dir) throws FileTransferException {
        try {
            return impl.getRecursiveDirectoryFileCount(dir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void download(OutputStream out, String remFile) throws FileTransferException {
        try {
            impl.download(out, remFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * The client picks where the downloaded file lands and returns that File; the two-argument
     * form names the local file itself.
     */
    public File download(String remFile) throws FileTransferException {
        try {
            return impl.download(remFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public File download(String locFile, String remFile) throws FileTransferException {
        try {
            return impl.download(locFile, remFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void downloadDir(String remDir) throws FileTransferException {
        try {
            impl.downloadDir(remDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void downloadDir(String remDir, int uploadMode, boolean emptyLocalDir) throws FileTransferException {
        try {
            impl.downloadDir(remDir, uploadMode, emptyLocalDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void downloadDir(String remDir, int uploadMode, boolean emptyLocalDir, int filter) throws FileTransferException {
        try {
            impl.downloadDir(remDir, uploadMode, emptyLocalDir, filter);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Debug flag and stream are read from the client's own state; no copy is kept in this object.
     */
    public boolean getDebug() {
        return impl.getDebug();
    }

    public PrintStream getDebugStream() {
        return impl.getDebugStream();
    }

    public String getDir() throws FileTransferException {
        try {
            return impl.getDir();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The entries of the remote directory, as {@link FileTransferRemoteFile} objects. */
    public Enumeration getDirListing() throws FileTransferException {
        try {
            // remoteFiles reads the client's listing to the end before this returns, so a failure
            // during the conversion, such as a failed cast, is also caught here and wrapped.
            return remoteFiles(impl.getDirListing());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The entries of the given remote directory, as {@link FileTransferRemoteFile} objects. */
    public Enumeration getDirListing(String remDir) throws FileTransferException {
        try {
            return remoteFiles(impl.getDirListing(remDir));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String getDirListingAsString() throws FileTransferException {
        try {
            return impl.getDirListingAsString();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String getDirListingAsString(String remDir) throws FileTransferException {
        try {
            return impl.getDirListingAsString(remDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public long getFilesize(String remFilename) throws FileTransferException {
        try {
            return impl.getFilesize(remFilename);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Date getFileTimestamp(String remFilename) throws FileTransferException {
        try {
            return impl.getFileTimestamp(remFilename);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setFileTimestamp(String remFilename, Date timestamp) throws FileTransferException {
        try {
            impl.setFileTimestamp(remFilename, timestamp);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Connection settings are held only by the client: each getter here reads it and each setter
     * writes it.
     */
    public String getHostname() {
        return impl.getHostname();
    }

    public File getLocalDir() {
        return impl.getLocalDir();
    }

    /**
     * No try block and no conversion: the client's local listing is returned as it comes.
     */
    public Enumeration getLocalDirListing() {
        return impl.getLocalDirListing();
    }

    public int getMode() {
        return impl.getMode();
    }

    /**
     * Unlike getDirListing, the client's enumeration is returned as is, without conversion to
     * FileTransferRemoteFile.
     */
    public Enumeration getNameListing() throws FileTransferException {
        try {
            return impl.getNameListing();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Enumeration getNameListing(String remDir) throws FileTransferException {
        try {
            return impl.getNameListing(remDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public boolean getPassive() {
        return impl.getPassive();
    }

    public String getPassword() {
        return impl.getPassword();
    }

    public int getPort() {
        return impl.getPort();
    }

    /**
     * The client's value, widened to long; setTimeout narrows it back.
     */
    public long getTimeout() {
        return impl.getTimeout();
    }

    public String getUsername() {
        return impl.getUsername();
    }

    public void setWireEncoding(String encoding) {
        impl.setWireEncoding(encoding);
    }

    public String getWireEncoding() {
        return impl.getWireEncoding();
    }

    public void interrupt() {
        impl.interrupt();
    }

    public boolean interrupted() {
        return impl.interrupted();
    }

    public boolean isConnected() {
        return impl.isConnected();
    }

    public void makeDir(String remDir) throws FileTransferException {
        try {
            impl.makeDir(remDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void makeDirRecursive(String dir) throws FileTransferException {
        try {
            impl.makeDirRecursive(dir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public File makeLocalDir(String dir) {
        return impl.makeLocalDir(dir);
    }

    /**
     * The wildcard is passed on as text; matching happens in the client.
     */
    public void mdelete(String wildcard) throws FileTransferException {
        try {
            impl.mdelete(wildcard);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * The enumeration is passed on without being read here.
     */
    public void mdownload(Enumeration remFileEnum) throws FileTransferException {
        try {
            impl.mdownload(remFileEnum);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mdownload(String wildcard) throws FileTransferException {
        try {
            impl.mdownload(wildcard);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mupload(Enumeration locFileEnum) throws FileTransferException {
        try {
            impl.mupload(locFileEnum);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mupload(String wildcard) throws FileTransferException {
        try {
            impl.mupload(wildcard);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void renameFile(String freFile, String toFile) throws FileTransferException {
        try {
            impl.renameFile(freFile, toFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void reset() {
        impl.reset();
    }

    public void resumeDownload(String remFile, long offset) throws FileTransferException {
        try {
            impl.resumeDownload(remFile, offset);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void resumeDownload(String locFile, String remFile, long offset) throws FileTransferException {
        try {
            impl.resumeDownload(locFile, remFile, offset);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void resumeUpload(File file, long offset) throws FileTransferException {
        try {
            impl.resumeUpload(file, offset);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void resumeUpload(String locFile, long offset) throws FileTransferException {
        try {
            impl.resumeUpload(locFile, offset);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Transfer mode changes go to the client and can fail, so they are wrapped, while getMode
     * reads the client without a try.
     */
    public void setAscii() throws FileTransferException {
        try {
            impl.setAscii();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setAuto(boolean endOfLineAbort) throws FileTransferException {
        try {
            impl.setAuto(endOfLineAbort);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setBinary() throws FileTransferException {
        try {
            impl.setBinary();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setDebug(boolean debug) {
        impl.setDebug(debug);
    }

    public void setDebugStream(PrintStream debugStream) {
        impl.setDebugStream(debugStream);
    }

    public void setDir(String remDir) throws FileTransferException {
        try {
            impl.setDir(remDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setDirUp() throws FileTransferException {
        try {
            impl.setDirUp();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Written straight into the client with no check of the value here.
     */
    public void setHostname(String hostname) {
        impl.setHostname(hostname);
    }

    public void setLocalDir(File locDir) {
        impl.setLocalDir(locDir);
    }

    public void setPassive(boolean passiveMode) {
        impl.setPassive(passiveMode);
    }

    public void setPassword(String password) {
        impl.setPassword(password);
    }

    public void setPort(int port) {
        impl.setPort(port);
    }

    public void setTimeout(long timeout) {
        // The interface takes a long but the client an int, so values above Integer.MAX_VALUE are
        // clamped instead of cast: 3000000000 becomes 2147483647, where a bare (int) cast would
        // give -1294967296.
        impl.setTimeout((int) Math.min(timeout, Integer.MAX_VALUE));
    }

    public void setUsername(String username) {
        impl.setUsername(username);
    }

    public void upload(byte[] bytes, String remFile) throws FileTransferException {
        try {
            impl.upload(bytes, remFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(byte[] bytes, String remFile, boolean appendOrResume) throws FileTransferException {
        try {
            impl.upload(bytes, remFile, appendOrResume);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(File file) throws FileTransferException {
        try {
            impl.upload(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(File file, boolean appendOrResume) throws FileTransferException {
        try {
            impl.upload(file, appendOrResume);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * The remote name comes first and the local file second, the reverse of upload(File, String);
     * each form goes to the client overload with the same order.
     */
    public void upload(String remFile, File file) throws FileTransferException {
        try {
            impl.upload(remFile, file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(File file, String remFile) throws FileTransferException {
        try {
            impl.upload(file, remFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(File file, String remFile, boolean appendOrResume) throws FileTransferException {
        try {
            impl.upload(file, remFile, appendOrResume);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(String locFile) throws FileTransferException {
        try {
            impl.upload(locFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(String locFile, boolean appendOrResume) throws FileTransferException {
        try {
            impl.upload(locFile, appendOrResume);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(String locFile, String remFile) throws FileTransferException {
        try {
            impl.upload(locFile, remFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(String locFile, String remFile, boolean appendOrResume) throws FileTransferException {
        try {
            impl.upload(locFile, remFile, appendOrResume);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Returns the name the client reports for the stored file, unchanged.
     */
    public String uploadUnique(String locFile) throws FileTransferException {
        try {
            return impl.uploadUnique(locFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String uploadUnique(File file) throws FileTransferException {
        try {
            return impl.uploadUnique(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String uploadUnique(InputStream in, String remFile) throws FileTransferException {
        try {
            return impl.uploadUnique(in, remFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File locDir) throws FileTransferException {
        try {
            impl.uploadDir(locDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File locDir, String remDir) throws FileTransferException {
        try {
            impl.uploadDir(locDir, remDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File locDir, int uploadMode, boolean emptyRemoteDirectory, String filter) throws FileTransferException {
        try {
            impl.uploadDir(locDir, uploadMode, emptyRemoteDirectory, filter);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File locDir, int uploadMode, boolean emptyRemoteDirectory, String filter, int fileTypeFilter) throws FileTransferException {
        try {
            impl.uploadDir(locDir, uploadMode, emptyRemoteDirectory, filter, fileTypeFilter);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Duplicates are not checked: adding the same listener twice stores it twice in the vector the
     * bridge reads.
     */
    public void addFileTransferListener(FileTransferListener listener) {
        listeners.addElement(listener);
    }

    public void setBlockTransferSize(int blockTransferSize) {
        impl.setBlockTransferSize(blockTransferSize);
    }

    public int getBlockTransferSize() {
        return impl.getBlockTransferSize();
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        // removeElement drops only the first entry equal to listener, so a listener added twice
        // needs two removals.
        listeners.removeElement(listener);
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        impl.setProxyHost(proxyHost, proxyPort);
    }

    public void setProxyAuthentication(String username, String password) {
        impl.setProxyAuthentication(username, password);
    }

    public void setProxyType(String proxyType) {
        impl.setProxyType(proxyType);
    }

    public void clearProxySettings() {
        impl.clearProxySettings();
    }

    public InputStream getInputStream(String remFile, long filePointer) throws FileTransferException {
        try {
            // The stream comes straight from the client; this object neither tracks nor closes it.
            return impl.getInputStream(remFile, filePointer);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public OutputStream getOutputStream(String remFile, long offset, boolean append) throws FileTransferException {
        try {
            return impl.getOutputStream(remFile, offset, append);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Returns the live Ftps client, for settings this class does not expose, such as the
     * connection type that copy reads.
     */
    public Object getImplementation() {
        return impl;
    }

    /**
     * Builds a new client from host, credentials and port, then carries over connection type,
     * passive mode, timeout, local directory and debug settings. Listeners are not carried over,
     * since the copy has its own empty vector and bridge. The copy is not connected.
     */
    public FileTransfer copy() {
        try {
            FtpsTransfer copy = new FtpsTransfer(getHostname(), getUsername(), getPassword(), getPort());
            // Set on the copy's client directly, since this class has no connection-type method of
            // its own.
            copy.impl.setConnectionType(impl.getConnectionType());
            copy.setPassive(getPassive());
            // getTimeout widens to long and setTimeout clamps back to int, so a value read from
            // the client returns to it unchanged.
            copy.setTimeout(getTimeout());
            copy.setLocalDir(getLocalDir());
            copy.setDebug(getDebug());
            copy.setDebugStream(getDebugStream());
            return copy;
        } catch (FileTransferException e) {
            // copy declares no checked exception, so a failure in the constructor chain comes out
            // unchecked, with the original kept as the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        // Same result as checksum, which asks the client.
        return checksum(localFile, remoteFile);
    }

    /**
     * setFileTimestamp and setFileModificationTime reach two different client methods here, while
     * SftpTransfer sends both to one.
     */
    public void setFileModificationTime(String remoteFile, Date modificationTime) throws FileTransferException {
        try {
            impl.setFileModificationTime(remoteFile, modificationTime);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Copies every entry into a new Vector before returning, so an empty listing gives an empty
     * enumeration and a non-FtpFile element fails the cast with ClassCastException. Name,
     * directory flag, size, date and the read and write flags come from each FtpFile; the second
     * argument is always null and the fourth always false.
     */
    private static Enumeration remoteFiles(Enumeration ftpFiles) {
        Vector files = new Vector();
        while (ftpFiles.hasMoreElements()) {
            FtpFile file = (FtpFile) ftpFiles.nextElement();
            files.add(new FileTransferRemoteFile(file.getFilename(), null, file.isDirectory(), false,
                    file.getFilesize(), file.getDateTime(), file.isReadable(), file.isWritable()));
        }
        return files.elements();
    }

    /** True if the remote file has the same checksum as the local one (the server must support it). */
    public boolean checksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            return impl.checksum(localFile, remoteFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public boolean isFeatureSupported(String feature) throws FileTransferException {
        try {
            return impl.isFeatureSupported(feature);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The checksum of a local file, computed as the server computes it. */
    public String getLocalChecksum(File localFile) throws FileTransferException {
        try {
            return impl.getLocalChecksum(localFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The checksum of a remote file, as the server computes it. */
    public String getRemoteFileChecksum(String remoteFile) throws FileTransferException {
        try {
            return impl.getRemoteFileChecksum(remoteFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** Sends a raw command and returns the server's answer. */
    public String issueCommand(String command) throws FileTransferException {
        try {
            // The reply comes back from the client as one string, unparsed.
            return impl.issueCommand(command);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Both certificate setters come in a KeyStore form and a file form; the file forms take a
     * password next to the path, and each form goes to the client overload with the same
     * arguments.
     */
    public void setClientCertificates(java.security.KeyStore keys, String password) throws FileTransferException {
        try {
            impl.setClientCertificates(keys, password);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setClientCertificates(String keyFile, String password) throws FileTransferException {
        try {
            impl.setClientCertificates(keyFile, password);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setServerCertificates(java.security.KeyStore certificates) throws FileTransferException {
        try {
            impl.setServerCertificates(certificates);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setServerCertificates(String certificateFile, String password) throws FileTransferException {
        try {
            impl.setServerCertificates(certificateFile, password);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }
}
