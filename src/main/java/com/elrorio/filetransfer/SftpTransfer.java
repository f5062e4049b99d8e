/*
 * Adapts an Sftp client, built from SshParameters, to the FileTransfer interface. Most methods
 * forward to the client in impl and rethrow any Exception through FileTransferException.wrap. The
 * private constructor attaches an SftpEventBridge over the listeners vector, so registered
 * listeners see the client's events. Host, user, password and port live in the client's SSH
 * parameters; the debug flag, passive flag and wire encoding are also or only kept in fields here.
 * Unique upload names and checksum comparison are built in this class from other client calls.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.io.NullOutputStream;

import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A {@link FileTransfer} over SFTP, through an {@link Sftp} client.
 */
public class SftpTransfer implements FileTransfer {

    /**
     * The SFTP client; getImplementation returns it as is.
     */
    protected Sftp impl;

    /**
     * Shared with the SftpEventBridge created in the private constructor, so add and remove here
     * take effect from the next event without registering again.
     */
    protected final Vector listeners = new Vector();

    /**
     * Mirrors the flag last passed to setDebug and starts false; getDebug answers from here
     * instead of asking the client.
     */
    private boolean debug;
    /**
     * Starts true and changes only through setPassive; getPassive reports it.
     */
    private boolean passive = true;
    /**
     * Null until setWireEncoding is called; getWireEncoding reports it from here.
     */
    private String wireEncoding;

    /**
     * The SSH parameters go to the client's constructor; host, user, password and port are later
     * read and written on the object the client's getSshParameters returns.
     */
    public SftpTransfer(SshParameters parameters) {
        this(new Sftp(parameters));
    }

    public SftpTransfer(SshParameters parameters, SftpConfiguration configuration) {
        this(new Sftp(parameters, configuration));
    }

    /**
     * listeners is already set when this runs, because field initializers run before the
     * constructor body.
     */
    private SftpTransfer(Sftp impl) {
        this.impl = impl;
        impl.addSftpListener(new SftpEventBridge(this, listeners));
    }

    public void connect() throws FileTransferException {
        try {
            // A failure here, as in each forwarding method below with a try, leaves as whatever
            // FileTransferException.wrap makes of it.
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

    public void downloadDir(String remoteDir, int retries, boolean deleteOnError) throws FileTransferException {
        try {
            impl.downloadDir(remoteDir, retries);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void downloadDir(String remoteDir, int retries, boolean deleteOnError, int threads) throws FileTransferException {
        try {
            // The client's four-argument form gets 0 in its third position, between retries and
            // threads.
            impl.downloadDir(remoteDir, retries, 0, threads);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public boolean getDebug() {
        return debug;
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

    public Enumeration getDirListing() throws FileTransferException {
        try {
            return remoteFiles(impl.getDirListing());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Enumeration getDirListing(String pattern) throws FileTransferException {
        try {
            // pattern goes to the client's one-argument listing, and the result is converted just
            // as in the no-argument form.
            return remoteFiles(impl.getDirListing(pattern));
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

    public void setFileTimestamp(String remoteFile, Date timestamp) throws FileTransferException {
        try {
            impl.setFileTimestamp(remoteFile, timestamp);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String getHostname() {
        // Read from the SSH parameters, not from the client itself; setHostname writes the same
        // place.
        return impl.getSshParameters().getSshHostname();
    }

    public File getLocalDir() {
        return impl.getLocalDir();
    }

    public Enumeration getLocalDirListing() {
        return impl.getLocalDirListing();
    }

    public int getMode() {
        return impl.getMode();
    }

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
        return passive;
    }

    public String getPassword() {
        return impl.getSshParameters().getSshPassword();
    }

    public int getPort() {
        return impl.getSshParameters().getSshPort();
    }

    public long getTimeout() {
        // Returned as the client gives it; setTimeout passes a long straight through, with none of
        // the int clamping the FTPS adapter does.
        return impl.getTimeout();
    }

    public String getUsername() {
        return impl.getSshParameters().getSshUsername();
    }

    public void setWireEncoding(String wireEncoding) {
        this.wireEncoding = wireEncoding;
    }

    public String getWireEncoding() {
        return wireEncoding;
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

    public void mdelete(String wildcard) throws FileTransferException {
        try {
            impl.mdelete(wildcard);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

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
        this.debug = debug;
        // The field is set before the client call, so getDebug reports the new value even if the
        // client call throws.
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

    public void setHostname(String hostname) {
        // Writes into the parameter object the client returns, not into a field of this object.
        impl.getSshParameters().setSshHostname(hostname);
    }

    public void setLocalDir(File locDir) {
        impl.setLocalDir(locDir);
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setPassword(String password) {
        impl.getSshParameters().setSshPassword(password);
    }

    public void setPort(int port) {
        impl.getSshParameters().setSshPort(port);
    }

    public void setTimeout(long timeout) {
        impl.setTimeout(timeout);
    }

    public void setUsername(String username) {
        impl.getSshParameters().setSshUsername(username);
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

    public String uploadUnique(String localFile) throws FileTransferException {
        File file = new File(localFile);
        // A relative name is taken under the client's local directory: with local directory /data,
        // "a.txt" becomes /data/a.txt, while "/tmp/a.txt" is used as given.
        return uploadUnique(file.isAbsolute() ? file : new File(impl.getLocalDir(), localFile));
    }

    public String uploadUnique(File localFile) throws FileTransferException {
        try {
            // Only the bare file name is used remotely, so /data/in/a.txt is stored as a.txt or a
            // numbered variant; the name actually used is returned so the caller can find the
            // file.
            String name = uniqueName(localFile.getName());
            impl.upload(localFile, name);
            return name;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String uploadUnique(InputStream input, String remoteFile) throws FileTransferException {
        try {
            // remoteFile only seeds the name; the stream's bytes are stored under the unique name
            // returned.
            String name = uniqueName(remoteFile);
            impl.upload(input, name);
            return name;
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

    public void uploadDir(File localDir, String remoteDir) throws FileTransferException {
        try {
            // Passes 0 in the retries position that the four-argument overload fills from its
            // caller.
            impl.uploadDir(localDir, 0, remoteDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File localDir, int retries, boolean deleteOnError, String remoteDir) throws FileTransferException {
        try {
            impl.uploadDir(localDir, retries, remoteDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File localDir, int retries, boolean deleteOnError, String remoteDir, int threads) throws FileTransferException {
        try {
            impl.uploadDir(localDir, retries, remoteDir, threads);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void addFileTransferListener(FileTransferListener listener) {
        listeners.addElement(listener);
    }

    public void setBlockTransferSize(int blockTransferSize) {
        // The interface's block transfer size maps onto the client's block size setting, both
        // ways.
        impl.setBlockSize(blockTransferSize);
    }

    public int getBlockTransferSize() {
        return impl.getBlockSize();
    }

    public void removeFileTransferListener(FileTransferListener listener) {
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

    public Object getImplementation() {
        return impl;
    }

    /**
     * Builds a new client from the object getSshParameters returns, then copies timeout, local
     * directory and debug settings. Listeners stay behind, as the copy has its own empty vector
     * and bridge. The copy is not connected.
     */
    public FileTransfer copy() {
        SftpTransfer copy = new SftpTransfer(impl.getSshParameters());
        copy.setTimeout(getTimeout());
        copy.setLocalDir(getLocalDir());
        copy.setDebug(getDebug());
        copy.setDebugStream(getDebugStream());
        return copy;
    }

    /**
     * Hashes both sides here with MD5 instead of asking the server: the whole remote file is
     * downloaded through one digest stream, then the local file is read through another. The
     * result is true only when the two 16-byte digests match, so each call costs a full download
     * of the remote file.
     */
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            MessageDigest remote = MessageDigest.getInstance("MD5");
            // DigestOutputStream updates remote with every byte the download writes, then passes
            // the bytes on to the NullOutputStream, not to a file.
            impl.download(new DigestOutputStream(new NullOutputStream(), remote), remoteFile);
            MessageDigest local = MessageDigest.getInstance("MD5");
            InputStream input = new DigestInputStream(new FileInputStream(localFile), local);
            try {
                byte[] buffer = new byte[8192];
                // The loop body is empty because reading alone feeds each chunk into local;
                // reading 8192 bytes at a time keeps memory use fixed whatever the file size.
                while (input.read(buffer) != -1) {
                }
            } finally {
                // Closed in finally, so the file handle is released even when a read fails.
                input.close();
            }
            // digest() finishes each hash; isEqual compares the two arrays byte for byte.
            return MessageDigest.isEqual(local.digest(), remote.digest());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setFileModificationTime(String remoteFile, Date modificationTime) throws FileTransferException {
        try {
            // The same client call as setFileTimestamp, so the two methods act alike here.
            impl.setFileTimestamp(remoteFile, modificationTime);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The listed {@link JFile} objects as {@link FileTransferRemoteFile} objects. */
    private static Enumeration remoteFiles(Enumeration jfiles) throws Exception {
        // Filled completely before returning, so every JFile getter runs here and a failure in one
        // surfaces inside the caller's try.
        Vector files = new Vector();
        while (jfiles.hasMoreElements()) {
            JFile file = (JFile) jfiles.nextElement();
            // Readable is always true and writable is the inverse of the read-only flag; the
            // second and fourth arguments are null and false, as in the FTPS conversion.
            files.add(new FileTransferRemoteFile(file.getFilename(), null, file.isDirectory(), false,
                    file.getFilesize(), file.getDate(), true, !file.isReadOnly()));
        }
        return files.elements();
    }

    /** True if the remote path exists. */
    public boolean isValidPath(String path) throws FileTransferException {
        try {
            return impl.isValidPath(path);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The name, or the name with ".1", ".2" ... added, that no remote file has yet. */
    private String uniqueName(String name) throws Exception {
        String unique = name;
        // Suffixes are added to the original name, not stacked: if r.txt and r.txt.1 exist, the
        // loop tries r.txt, r.txt.1, then r.txt.2 and returns that. A free name comes back
        // unchanged, and n taken names cost n+1 isValidPath calls to the client.
        for (int i = 1; impl.isValidPath(unique); i++) {
            unique = name + "." + i;
        }
        return unique;
    }
}
