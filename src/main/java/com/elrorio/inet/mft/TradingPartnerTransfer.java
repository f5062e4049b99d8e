/*
 * Wraps a FileTransfer and forwards almost every call to it unchanged, adding two behaviours that
 * only apply when the wrapped object is an FtpTransfer or FtpsTransfer. After a successful connect
 * it sends an optional raw command configured at construction. checksum asks the server whether a
 * feature is supported before running a verification, and silently does nothing for other transfer
 * types or unsupported servers. The only state is the wrapped transfer and the command string,
 * both fixed at construction, so any connection, directory or mode state lives in the wrapped
 * object.
 */
package com.elrorio.inet.mft;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

public class TradingPartnerTransfer {

    /**
     * Every public method delegates here, and the instanceof checks in checksum and
     * issueFtpPostLoginCommand pick the FTP-specific paths based on its runtime class.
     */
    private final FileTransfer base;
    /**
     * Sent once after each connect; when StringTools.isValidString rejects it (for example null),
     * connect sends nothing extra.
     */
    private final String ftpPostLoginCommand;

    /**
     * The wrapped transfer is checked with Assert.notNull, but the command may be null, which
     * simply turns the post-login step off.
     */
    public TradingPartnerTransfer(FileTransfer base, String ftpPostLoginCommand) {
        Assert.notNull(base);
        this.base = base;
        this.ftpPostLoginCommand = ftpPostLoginCommand;
    }

    /**
     * Order matters: the command can only be issued on an open session, so base.connect runs
     * first. If it throws, no command is sent. If the command throws, the exception propagates
     * while the base stays connected, so the caller must still disconnect.
     */
    public void connect() throws FileTransferException {
        base.connect();
        issueFtpPostLoginCommand();
    }

    public void deleteDir(String dir) throws FileTransferException {
        base.deleteDir(dir);
    }

    public void deleteDir(String dir, boolean emptyDir) throws FileTransferException {
        base.deleteDir(dir, emptyDir);
    }

    public void deleteFile(String filename) throws FileTransferException {
        base.deleteFile(filename);
    }

    /**
     * Any Exception from the base, checked or runtime, is swallowed, so callers never see a
     * disconnect failure; Errors still propagate.
     */
    public void disconnect() {
        try {
            base.disconnect();
        } catch (Exception ignored) {
        }
    }

    public void abortUploadThreads() {
        base.abortUploadThreads();
    }

    public void abortDownloadThreads() {
        base.abortDownloadThreads();
    }

    /**
     * Size and count are computed entirely by the wrapped transfer; nothing here caches or adjusts
     * them.
     */
    public long getRecursiveDirectorySize(String dir) throws FileTransferException {
        return base.getRecursiveDirectorySize(dir);
    }

    public int getRecursiveDirectoryFileCount(String dir) throws FileTransferException {
        return base.getRecursiveDirectoryFileCount(dir);
    }

    /**
     * Stream and file arguments pass straight through with no null checks or conversion here, and
     * the same holds for the other delegating overloads below.
     */
    public void download(OutputStream out, String remFile) throws FileTransferException {
        base.download(out, remFile);
    }

    public File download(String remFile) throws FileTransferException {
        return base.download(remFile);
    }

    public File download(String remFile, String locFile) throws FileTransferException {
        return base.download(remFile, locFile);
    }

    public void downloadDir(String remDir) throws FileTransferException {
        base.downloadDir(remDir);
    }

    /**
     * The parameter named uploadMode is passed as given to the base's downloadDir.
     */
    public void downloadDir(String remDir, int uploadMode, boolean emptyLocalDir) throws FileTransferException {
        base.downloadDir(remDir, uploadMode, emptyLocalDir);
    }

    public void downloadDir(String remDir, int uploadMode, boolean emptyLocalDir, int filter) throws FileTransferException {
        base.downloadDir(remDir, uploadMode, emptyLocalDir, filter);
    }

    public boolean getDebug() {
        return base.getDebug();
    }

    public PrintStream getDebugStream() {
        return base.getDebugStream();
    }

    public String getDir() throws FileTransferException {
        return base.getDir();
    }

    public Enumeration getDirListing() throws FileTransferException {
        return base.getDirListing();
    }

    public Enumeration getDirListing(String remDir) throws FileTransferException {
        return base.getDirListing(remDir);
    }

    public String getDirListingAsString() throws FileTransferException {
        return base.getDirListingAsString();
    }

    public String getDirListingAsString(String remDir) throws FileTransferException {
        return base.getDirListingAsString(remDir);
    }

    public long getFilesize(String remFilename) throws FileTransferException {
        return base.getFilesize(remFilename);
    }

    public Date getFileTimestamp(String remFilename) throws FileTransferException {
        return base.getFileTimestamp(remFilename);
    }

    public void setFileTimestamp(String remFilename, Date timestamp) throws FileTransferException {
        base.setFileTimestamp(remFilename, timestamp);
    }

    public String getHostname() {
        return base.getHostname();
    }

    public File getLocalDir() {
        return base.getLocalDir();
    }

    public Enumeration getLocalDirListing() {
        return base.getLocalDirListing();
    }

    public int getMode() {
        return base.getMode();
    }

    public Enumeration getNameListing() throws FileTransferException {
        return base.getNameListing();
    }

    public Enumeration getNameListing(String remDir) throws FileTransferException {
        return base.getNameListing(remDir);
    }

    public boolean getPassive() {
        return base.getPassive();
    }

    public String getPassword() {
        return base.getPassword();
    }

    public int getPort() {
        return base.getPort();
    }

    public long getTimeout() {
        return base.getTimeout();
    }

    public String getUsername() {
        return base.getUsername();
    }

    public void setWireEncoding(String encoding) {
        base.setWireEncoding(encoding);
    }

    public String getWireEncoding() {
        return base.getWireEncoding();
    }

    /**
     * Interruption is tracked by the wrapped transfer, so interrupt and interrupted reflect the
     * base object's state.
     */
    public void interrupt() {
        base.interrupt();
    }

    public boolean interrupted() {
        return base.interrupted();
    }

    public boolean isConnected() {
        return base.isConnected();
    }

    public void makeDir(String remDir) throws FileTransferException {
        base.makeDir(remDir);
    }

    public void makeDirRecursive(String dir) throws FileTransferException {
        base.makeDirRecursive(dir);
    }

    public File makeLocalDir(String dir) {
        return base.makeLocalDir(dir);
    }

    public void mdelete(String wildcard) throws FileTransferException {
        base.mdelete(wildcard);
    }

    public void mdownload(Enumeration remFileEnum) throws FileTransferException {
        base.mdownload(remFileEnum);
    }

    public void mdownload(String wildcard) throws FileTransferException {
        base.mdownload(wildcard);
    }

    public void mupload(Enumeration locFileEnum) throws FileTransferException {
        base.mupload(locFileEnum);
    }

    public void mupload(String wildcard) throws FileTransferException {
        base.mupload(wildcard);
    }

    public void renameFile(String freFile, String toFile) throws FileTransferException {
        base.renameFile(freFile, toFile);
    }

    public void reset() {
        base.reset();
    }

    public void resumeDownload(String remFile, long offset) throws FileTransferException {
        base.resumeDownload(remFile, offset);
    }

    public void resumeDownload(String remFile, String locFile, long offset) throws FileTransferException {
        base.resumeDownload(remFile, locFile, offset);
    }

    public void resumeUpload(File file, long offset) throws FileTransferException {
        base.resumeUpload(file, offset);
    }

    public void resumeUpload(String locFile, long offset) throws FileTransferException {
        base.resumeUpload(locFile, offset);
    }

    public void setAscii() throws FileTransferException {
        base.setAscii();
    }

    public void setAuto(boolean endOfLineAbort) throws FileTransferException {
        base.setAuto(endOfLineAbort);
    }

    public void setBinary() throws FileTransferException {
        base.setBinary();
    }

    public void setDebug(boolean debug) {
        base.setDebug(debug);
    }

    public void setDebugStream(PrintStream debugStream) {
        base.setDebugStream(debugStream);
    }

    public void setDir(String remDir) throws FileTransferException {
        base.setDir(remDir);
    }

    public void setDirUp() throws FileTransferException {
        base.setDirUp();
    }

    public void setHostname(String hostname) {
        base.setHostname(hostname);
    }

    public void setLocalDir(File locDir) {
        base.setLocalDir(locDir);
    }

    public void setPassive(boolean passiveMode) {
        base.setPassive(passiveMode);
    }

    public void setPassword(String password) {
        base.setPassword(password);
    }

    public void setPort(int port) {
        base.setPort(port);
    }

    public void setTimeout(int timeout) {
        base.setTimeout(timeout);
    }

    public void setUsername(String username) {
        base.setUsername(username);
    }

    /**
     * Each upload overload maps one to one onto the same-signature method of the base, so argument
     * order (local then remote, or remote then local) follows the base's contract.
     */
    public void upload(byte[] bytes, String remFile) throws FileTransferException {
        base.upload(bytes, remFile);
    }

    public void upload(byte[] bytes, String remFile, boolean appendOrResume) throws FileTransferException {
        base.upload(bytes, remFile, appendOrResume);
    }

    public void upload(File file) throws FileTransferException {
        base.upload(file);
    }

    public void upload(File file, boolean appendOrResume) throws FileTransferException {
        base.upload(file, appendOrResume);
    }

    public void upload(String remFile, File file) throws FileTransferException {
        base.upload(remFile, file);
    }

    public void upload(File file, String remFile) throws FileTransferException {
        base.upload(file, remFile);
    }

    public void upload(File file, String remFile, boolean appendOrResume) throws FileTransferException {
        base.upload(file, remFile, appendOrResume);
    }

    public void upload(String locFile) throws FileTransferException {
        base.upload(locFile);
    }

    public void upload(String locFile, boolean appendOrResume) throws FileTransferException {
        base.upload(locFile, appendOrResume);
    }

    public void upload(String locFile, String remFile) throws FileTransferException {
        base.upload(locFile, remFile);
    }

    public void upload(String locFile, String remFile, boolean appendOrResume) throws FileTransferException {
        base.upload(locFile, remFile, appendOrResume);
    }

    /**
     * Returns whatever remote name the base reports for the uniquely named upload.
     */
    public String uploadUnique(String locFile) throws FileTransferException {
        return base.uploadUnique(locFile);
    }

    public String uploadUnique(File file) throws FileTransferException {
        return base.uploadUnique(file);
    }

    public String uploadUnique(InputStream in, String remFile) throws FileTransferException {
        return base.uploadUnique(in, remFile);
    }

    public void uploadDir(File locDir) throws FileTransferException {
        base.uploadDir(locDir);
    }

    public void uploadDir(File locDir, String remDir) throws FileTransferException {
        base.uploadDir(locDir, remDir);
    }

    public void uploadDir(File locDir, int uploadMode, boolean emptyRemoteDirectory, String filter) throws FileTransferException {
        base.uploadDir(locDir, uploadMode, emptyRemoteDirectory, filter);
    }

    public void uploadDir(File locDir, int uploadMode, boolean emptyRemoteDirectory, String filter, int fileTypeFilter) throws FileTransferException {
        base.uploadDir(locDir, uploadMode, emptyRemoteDirectory, filter, fileTypeFilter);
    }

    public void addFileTransferListener(FileTransferListener listener) {
        base.addFileTransferListener(listener);
    }

    public void setBlockTransferSize(int blockTransferSize) {
        base.setBlockTransferSize(blockTransferSize);
    }

    public int getBlockTransferSize() {
        return base.getBlockTransferSize();
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        base.removeFileTransferListener(listener);
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        base.setProxyHost(proxyHost, proxyPort);
    }

    public void setProxyAuthentication(String username, String password) {
        base.setProxyAuthentication(username, password);
    }

    public void setProxyType(String proxyType) {
        base.setProxyType(proxyType);
    }

    public void clearProxySettings() {
        base.clearProxySettings();
    }

    public InputStream getInputStream(String remFile, long filePointer) throws FileTransferException {
        return base.getInputStream(remFile, filePointer);
    }

    /**
     * Exposes the base's underlying object; work done through it skips this wrapper, including the
     * post-login command.
     */
    public Object getImplementation() {
        return base.getImplementation();
    }

    /**
     * Dispatches on the runtime class: FtpTransfer is tested first, then FtpsTransfer. Any other
     * FileTransfer makes this a no-op with no exception, so a caller cannot tell "verified" from
     * "not checked".
     */
    public void checksum(File realFile, String checkedFile) throws FileTransferException {
        if (base instanceof FtpTransfer) {
            checksum((FtpTransfer) base, realFile, checkedFile);
        } else if (base instanceof FtpsTransfer) {
            checksum((FtpsTransfer) base, realFile, checkedFile);
        }
    }

    /**
     * The cast in the public checksum selects this overload. When the server does not report the
     * feature, verification is skipped without error.
     */
    private void checksum(FtpTransfer base, File realFile, String checkedFile) throws FileTransferException {
        if (base.isFeatureSupported(checksumFeatureName)) {
            base.checksum(realFile, checkedFile);
        }
    }

    /**
     * Same rule as the FtpTransfer overload: the feature check gates the checksum, and an
     * unsupported feature means a silent skip.
     */
    private void checksum(FtpsTransfer base, File realFile, String checkedFile) throws FileTransferException {
        if (base.isFeatureSupported(checksumFeatureName)) {
            base.checksum(realFile, checkedFile);
        }
    }

    /**
     * Called only from connect, after the base has connected.
     */
    private void issueFtpPostLoginCommand() throws FileTransferException {
        // An absent or rejected command ends the step before any type checks.
        if (!StringTools.isValidString(ftpPostLoginCommand)) {
            return;
        }

        // Only the two FTP types can issue raw commands here; for any other base type the
        // configured command is silently ignored.
        if (base instanceof FtpTransfer) {
            issueFtpPostLoginCommand((FtpTransfer) base);
        } else if (base instanceof FtpsTransfer) {
            issueFtpPostLoginCommand((FtpsTransfer) base);
        }
    }

    private void issueFtpPostLoginCommand(FtpTransfer base) throws FileTransferException {
        // The command is sent verbatim; this method does not inspect a reply, and failures surface
        // only as FileTransferException.
        base.issueCommand(ftpPostLoginCommand);
    }

    private void issueFtpPostLoginCommand(FtpsTransfer base) throws FileTransferException {
        base.issueCommand(ftpPostLoginCommand);
    }

    /**
     * Built once during class initialisation by toXorChars then xorToString, and passed to
     * isFeatureSupported as the feature name to query.
     */
    private static final String checksumFeatureName = xorToString(toXorChars(""));

    /**
     * Copies the string into a new char array. For arrays shorter than two elements it also XORs
     * the first element with 'q' before the per-index masks are applied.
     */
    private static char[] toXorChars(String chars) {
        char[] xorChars = chars.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] ^= 'q';
        }

        return xorChars;
    }

    /**
     * XORs each element in place with a mask chosen by index % 5, so masks repeat every five
     * characters: index 6 uses tag 1, index 9 uses tag 4. The argument array is modified. The
     * result is interned, so equal results share one instance.
     */
    private static String xorToString(char[] magic) {
        for (int index = 0; index < magic.length; index++) {
            magic[index] ^= xorMask(index % 5);
        }

        return new String(magic).intern();
    }

    /**
     * Callers pass index % 5, which is never negative, so only tag 4 reaches the default branch.
     */
    private static char xorMask(int tag) {
        switch (tag) {
            case 0:
                return 102;
            case 1:
                return 125;
            case 2:
                return 83;
            case 3:
                return 17;
            default:
                return 113;
        }
    }
}
