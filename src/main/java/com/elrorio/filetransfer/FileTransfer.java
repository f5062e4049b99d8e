/*
 * Declares the operations of a transfer client: connecting and disconnecting, moving through and
 * listing remote directories, single, bulk and whole-directory uploads and downloads, and getter
 * and setter pairs for host, credentials, port, timeout, mode and proxy. Progress goes to
 * FileTransferListener objects registered and removed through the listener methods. Remote
 * operations report failure through the checked FileTransferException. Local-only and
 * configuration methods declare no checked exception. getImplementation exposes the
 * protocol-specific object, and copy returns another FileTransfer.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

/**
 * One API for transferring files with a remote host, whatever the protocol (FTP, FTPS,
 * SFTP, WebDAV, AFTP). Remote paths are relative to the remote working directory and
 * local ones to the local directory. Where a method takes a local and a remote file name, the
 * local one comes first.
 */
public interface FileTransfer {

    void connect() throws FileTransferException;

    void deleteDir(String dir) throws FileTransferException;

    /**
     * Adds a boolean flag to the one-argument deleteDir, which leaves that flag's value to the
     * implementation.
     */
    void deleteDir(String dir, boolean emptyDir) throws FileTransferException;

    void deleteFile(String filename) throws FileTransferException;

    void disconnect() throws FileTransferException;

    void abortUploadThreads();

    void abortDownloadThreads();

    long getRecursiveDirectorySize(String dir) throws FileTransferException;

    int getRecursiveDirectoryFileCount(String dir) throws FileTransferException;

    /**
     * Returns nothing, since the data goes into the caller's stream. The File-returning overloads
     * return a File instead.
     */
    void download(OutputStream out, String remFile) throws FileTransferException;

    File download(String remFile) throws FileTransferException;

    File download(String locFile, String remFile) throws FileTransferException;

    void downloadDir(String remDir) throws FileTransferException;

    /**
     * The mode and the filter are plain ints whose values this interface does not define.
     */
    void downloadDir(String remDir, int uploadMode, boolean emptyLocalDir) throws FileTransferException;

    void downloadDir(String remDir, int uploadMode, boolean emptyLocalDir, int filter) throws FileTransferException;

    boolean getDebug();

    PrintStream getDebugStream();

    String getDir() throws FileTransferException;

    /**
     * The Enumeration is raw, so its element type is not fixed here and callers must cast each
     * element.
     */
    Enumeration getDirListing() throws FileTransferException;

    Enumeration getDirListing(String remDir) throws FileTransferException;

    String getDirListingAsString() throws FileTransferException;

    String getDirListingAsString(String remDir) throws FileTransferException;

    long getFilesize(String remFilename) throws FileTransferException;

    Date getFileTimestamp(String remFilename) throws FileTransferException;

    void setFileTimestamp(String remFilename, Date timestamp) throws FileTransferException;

    String getHostname();

    File getLocalDir();

    Enumeration getLocalDirListing();

    int getMode();

    Enumeration getNameListing() throws FileTransferException;

    Enumeration getNameListing(String remDir) throws FileTransferException;

    boolean getPassive();

    String getPassword();

    int getPort();

    /**
     * Returned as a long, and its unit is not stated by the interface.
     */
    long getTimeout();

    String getUsername();

    void setWireEncoding(String encoding);

    String getWireEncoding();

    /**
     * interrupt and interrupted declare no checked exception, unlike the remote operations.
     */
    void interrupt();

    boolean interrupted();

    boolean isConnected();

    void makeDir(String remDir) throws FileTransferException;

    void makeDirRecursive(String dir) throws FileTransferException;

    /**
     * Returns a File and declares no checked exception, so a failure to create the local directory
     * cannot surface as FileTransferException.
     */
    File makeLocalDir(String dir);

    void mdelete(String wildcard) throws FileTransferException;

    void mdownload(Enumeration remFileEnum) throws FileTransferException;

    void mdownload(String wildcard) throws FileTransferException;

    void mupload(Enumeration locFileEnum) throws FileTransferException;

    void mupload(String wildcard) throws FileTransferException;

    void renameFile(String freFile, String toFile) throws FileTransferException;

    void reset();

    /**
     * Offsets are longs, so positions past the int range can be given.
     */
    void resumeDownload(String remFile, long offset) throws FileTransferException;

    void resumeDownload(String locFile, String remFile, long offset) throws FileTransferException;

    void resumeUpload(File file, long offset) throws FileTransferException;

    void resumeUpload(String locFile, long offset) throws FileTransferException;

    void setAscii() throws FileTransferException;

    void setAuto(boolean endOfLineAbort) throws FileTransferException;

    void setBinary() throws FileTransferException;

    void setDebug(boolean debug);

    void setDebugStream(PrintStream debugStream);

    void setDir(String remDir) throws FileTransferException;

    void setDirUp() throws FileTransferException;

    void setHostname(String hostname);

    void setLocalDir(File locDir);

    void setPassive(boolean passiveMode);

    void setPassword(String password);

    void setPort(int port);

    void setTimeout(long timeout);

    void setUsername(String username);

    void upload(byte[] bytes, String remFile) throws FileTransferException;

    /**
     * One boolean covers both appending and resuming.
     */
    void upload(byte[] bytes, String remFile, boolean appendOrResume) throws FileTransferException;

    void upload(File file) throws FileTransferException;

    void upload(File file, boolean appendOrResume) throws FileTransferException;

    /**
     * Java picks between this and upload(File, String) by argument order alone, so the static
     * types at the call site decide which one runs.
     */
    void upload(String remFile, File file) throws FileTransferException;

    void upload(File file, String remFile) throws FileTransferException;

    void upload(File file, String remFile, boolean appendOrResume) throws FileTransferException;

    void upload(String locFile) throws FileTransferException;

    void upload(String locFile, boolean appendOrResume) throws FileTransferException;

    void upload(String locFile, String remFile) throws FileTransferException;

    void upload(String locFile, String remFile, boolean appendOrResume) throws FileTransferException;

    /**
     * Returns a String, while the other upload overloads return void.
     */
    String uploadUnique(String locFile) throws FileTransferException;

    String uploadUnique(File file) throws FileTransferException;

    String uploadUnique(InputStream in, String remFile) throws FileTransferException;

    void uploadDir(File locDir) throws FileTransferException;

    void uploadDir(File locDir, String remDir) throws FileTransferException;

    /**
     * Takes a String name filter and, in the next overload, an extra int file-type filter.
     */
    void uploadDir(File locDir, int uploadMode, boolean emptyRemoteDirectory, String filter) throws FileTransferException;

    void uploadDir(File locDir, int uploadMode, boolean emptyRemoteDirectory, String filter, int fileTypeFilter) throws FileTransferException;

    void addFileTransferListener(FileTransferListener listener);

    void setBlockTransferSize(int blockTransferSize);

    int getBlockTransferSize();

    void removeFileTransferListener(FileTransferListener listener);

    /**
     * Host and port are set together. Credentials and type are set by the two methods that follow.
     */
    void setProxyHost(String proxyHost, int proxyPort);

    void setProxyAuthentication(String username, String password);

    void setProxyType(String proxyType);

    void clearProxySettings();

    /**
     * The long filePointer lets a read start at any position in the remote file.
     */
    InputStream getInputStream(String remFile, long filePointer) throws FileTransferException;

    /**
     * Takes both an offset and an append flag for writing to the remote file.
     */
    OutputStream getOutputStream(String remFile, long offset, boolean append) throws FileTransferException;

    /**
     * Returns Object, so callers must cast to the concrete class.
     */
    Object getImplementation();

    FileTransfer copy();

    /**
     * Returns a single boolean for the pair, and the checksum algorithm is left to the
     * implementation.
     */
    boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException;

    void setFileModificationTime(String remoteFile, Date modificationTime) throws FileTransferException;
}
