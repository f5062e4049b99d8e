/*
 * Implements FileTransfer on top of a FileTransferClient that connect builds from the host,
 * credentials, security mode, bit rates and timeout held here; changing these affects only the
 * next connect. Remote operations resolve names against remoteDir through remotePath, reach the
 * client through client(), which refuses them until connected, and wrap each IOException in
 * FileTransferException. localDir and remoteDir are shared by all operations, and downloadDir
 * swaps localDir while it recurses. Completed operations notify listeners through fire, transfers
 * report progress through Progress, and interrupt sets a flag that ends retries and aborts the
 * client's current work.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.BytePair;
import com.elrorio.inet.BytesMessage;
import com.elrorio.inet.CipherWrapper;
import com.elrorio.inet.ConnectionFactory;
import com.elrorio.inet.DispatchMessage;
import com.elrorio.inet.FileEntry2;
import com.elrorio.inet.FileTransferClient;
import com.elrorio.inet.IntValueMessage;
import com.elrorio.inet.KeyExchange2;
import com.elrorio.inet.KeyValueWriter;
import com.elrorio.inet.LoggingMessageConnection;
import com.elrorio.inet.MessageWriter;
import com.elrorio.inet.PayloadMessage;
import com.elrorio.inet.ProtocolDefaults;
import com.elrorio.inet.ResponseRequest;
import com.elrorio.inet.Settings;
import com.elrorio.inet.SslSocketProtector;
import com.elrorio.inet.StreamWrapper;
import com.elrorio.inet.TransferProgressListener;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.BitRate;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.socket.SocketRawConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;

/**
 * A {@link FileTransfer} over AFTP, the product's accelerated file transfer protocol (a TCP
 * control connection, data over the fast transfer session), through a {@link FileTransferClient}.
 */
public class AftpFileTransfer implements FileTransfer {

    /**
     * How the session is protected: not at all, with TLS while logging in, or with TLS all the
     * time and encrypted data transfers.
     */
    public enum SecurityMode {
        NO_PROTECTION, AUTHENTICATION_PROTECTED, FULL_TIME_PROTECTED
    }

    /** Files smaller than this are sent as they are. */
    public static final long DEFAULT_COMPRESSION_MIN_FILE_SIZE = 64 * 1024;

    /** Extensions of files that are compressed already. */
    public static final String[] DEFAULT_COMPRESSION_EXCLUDED_EXTENSIONS =
            {"zip", "gz", "tgz", "bz2", "7z", "rar", "jar", "jpg", "jpeg", "png", "gif", "mp3", "mp4", "avi", "mov"};

    /**
     * fire copies these to an array before notifying, so a listener may add or remove listeners
     * while an event is delivered.
     */
    private final Vector listeners = new Vector();
    private String hostname;
    private int port;
    private String username;
    private String password;
    private SecurityMode securityMode;
    /**
     * Milliseconds, handed to the ConnectionDescriptor at connect; SocketFactory caps it to an
     * int.
     */
    private long timeout = 60000;
    /**
     * Both rates are held in bits per second, the unit of the setters, and connect turns them back
     * into BitRate values.
     */
    private long uploadBitRate = BitRate.kbitps(45000L).toBitps();
    private long downloadBitRate = BitRate.kbitps(45000L).toBitps();
    private boolean useCongestionControl;
    /**
     * -1 together with the empty extension list means no file is compressed until
     * setCompressionDecision is called.
     */
    private long compressionMinFileSize = -1;
    private List<String> compressionExcludedExtensions = Collections.emptyList();
    private boolean debug;
    private PrintStream debugStream = System.out;
    private File localDir = new File(".");
    private String remoteDir = "/";
    /**
     * 0 binary, 1 ASCII, 2 auto; like passive, blockTransferSize and wireEncoding, it is only
     * stored and reported here and never passed to the client.
     */
    private int mode = 0;
    private boolean passive = true;
    private int blockTransferSize = 8192;
    private String wireEncoding;
    /**
     * Written by interrupt, possibly from another thread, and read by retry and the download
     * event; connect and reset clear it.
     */
    private volatile boolean interrupted;
    /**
     * Null while not connected: set by connect, cleared by disconnect and by a failed connect.
     */
    private FileTransferClient client;

    public AftpFileTransfer(String hostname, int port, String username, String password) {
        this(hostname, port, username, password, SecurityMode.NO_PROTECTION);
    }

    public AftpFileTransfer(String hostname, int port, String username, String password, SecurityMode securityMode) {
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
        this.securityMode = securityMode;
    }

    /**
     * Read only by connect, which builds Protection from it, so like the bit rates and the
     * congestion flag it takes effect at the next session.
     */
    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public void setUploadingBitRate(long bitsPerSecond) {
        uploadBitRate = bitsPerSecond;
    }

    public void setDownloadingBitRate(long bitsPerSecond) {
        downloadBitRate = bitsPerSecond;
    }

    public void setUseCongestionControl(boolean useCongestionControl) {
        this.useCongestionControl = useCongestionControl;
    }

    /** Compresses the files of at least minFileSize bytes whose extension isn't one of excludedExtensions. */
    public void setCompressionDecision(long minFileSize, String[] excludedExtensions) {
        compressionMinFileSize = minFileSize;
        compressionExcludedExtensions = Arrays.asList(excludedExtensions);
    }

    /** Sends every file as it is. */
    public void suppressCompressionDecision() {
        compressionMinFileSize = -1;
    }

    /**
     * Decides per transfer whether the client compresses the data. With the default constants
     * passed to setCompressionDecision, a 100000-byte photo.JPG is sent as is, since its extension
     * is lower-cased to jpg, which is listed, while a 100000-byte data.csv or a file with no dot
     * is compressed; a 100-byte file, or any file while the minimum is -1, is not.
     */
    private boolean compress(String name, long size) {
        if (compressionMinFileSize < 0 || size < compressionMinFileSize) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 || !compressionExcludedExtensions.contains(name.substring(dot + 1).toLowerCase());
    }

    // connection

    public void connect() throws FileTransferException {
        try {
            // Cleared first so an interrupt from an earlier session neither ends retries nor marks
            // this session's downloads as interrupted.
            interrupted = false;
            client = FileTransferClient.create(new SocketFactory(), new Protection(securityMode),
                    new KeyValueWriter(username, password),
                    new SslSocketProtector(SSLContext.getDefault(), null, null), hostname, port,
                    Logger.getLogger(AftpFileTransfer.class.getName()), BitRate.bitps(downloadBitRate),
                    BitRate.bitps(uploadBitRate), useCongestionControl,
                    new ConnectionDescriptor(new TransportAddress(hostname, port), timeout));
            client.connect();
            // Each new session starts at the remote root, whatever setDir chose before.
            remoteDir = PathTools.separator();
            log("connected to " + hostname + ":" + port);
            fire(new FileTransferConnectedEvent(this, hostname));
        } catch (Exception e) {
            // Dropping the half-built client keeps isConnected false, so later calls fail in
            // client() instead of using it.
            client = null;
            throw FileTransferException.wrap(e);
        }
    }

    public void disconnect() {
        // The event is fired only when a client existed, so a second disconnect does nothing.
        if (client != null) {
            client.disconnect();
            client = null;
            fire(new FileTransferDisconnectedEvent(this, hostname));
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    private FileTransferClient client() throws FileTransferException {
        // connect must have succeeded and the client must still report itself connected.
        if (!isConnected()) {
            throw new FileTransferException("Not connected to " + hostname);
        }
        return client;
    }

    /** The absolute remote path of name, joined to the remote directory on this side: the server takes absolute paths. */
    private String remotePath(String name) throws FileTransferException {
        // PathTools resolves name against remoteDir and gives null for a path it can't resolve; an
        // empty result is sent as the separator, so the root never goes out as an empty path.
        String path = PathTools.resolvePath(remoteDir, name);
        if (path == null) {
            throw new FileTransferException("Invalid remote path: " + name);
        }
        return path.length() == 0 ? PathTools.separator() : path;
    }

    private FileEntry2 entry(String name) throws FileTransferException {
        try {
            // Used for a single file's size and time; for downloads the size also feeds the
            // progress events and the compression decision.
            return client().getFileInfo(remotePath(name));
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** Looks the name up in its folder's listing: the server describes a missing file too. */
    private boolean exists(String name) {
        try {
            String path = remotePath(name);
            // Only the parent's listing is searched for the base name; any FileTransferException,
            // such as a missing parent or no connection, counts as not existing.
            for (FileEntry2 entry : list(PathTools.parentOf(path))) {
                if (entry.name.equals(PathTools.baseName(path))) {
                    return true;
                }
            }
            return false;
        } catch (FileTransferException e) {
            return false;
        }
    }

    // remote directories

    public void setDir(String remDir) throws FileTransferException {
        String path = remotePath(remDir);
        FileEntry2 entry;
        try {
            entry = client().getFileInfo(path);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
        // remoteDir changes only after the client describes the resolved path as a directory, so a
        // failed setDir leaves the current directory as it was.
        if (entry == null || !entry.isDirectory()) {
            throw new FileTransferException("Not a directory: " + remDir);
        }
        remoteDir = path;
        fire(new FileTransferChangeDirEvent(this, remoteDir));
    }

    public void setDirUp() throws FileTransferException {
        setDir("..");
    }

    public String getDir() {
        return remoteDir;
    }

    private List<FileEntry2> list(String remDir) throws FileTransferException {
        try {
            return client().listFiles(remotePath(remDir));
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Enumeration getDirListing() throws FileTransferException {
        return getDirListing(".");
    }

    public Enumeration getDirListing(String remDir) throws FileTransferException {
        Vector files = new Vector();
        for (FileEntry2 entry : list(remDir)) { // the server fills readOnly with readable, hidden with writable
            files.add(new FileTransferRemoteFile(entry.name, null, entry.isDirectory(), false, entry.length,
                    new Date(entry.lastModified), entry.readOnly, entry.hidden));
        }
        return files.elements();
    }

    public String getDirListingAsString() throws FileTransferException {
        return getDirListingAsString(".");
    }

    public String getDirListingAsString(String remDir) throws FileTransferException {
        StringBuilder listing = new StringBuilder();
        for (FileEntry2 entry : list(remDir)) {
            // One line per entry: 'd' or '-', then 'r' from readOnly and 'w' from hidden, then
            // length, date and name. A 1024-byte a.txt with only readOnly set gives -r- 1024, its
            // date, then a.txt.
            listing.append(entry.isDirectory() ? 'd' : '-').append(entry.readOnly ? 'r' : '-').append(entry.hidden ? 'w' : '-').append(' ')
                    .append(entry.length).append(' ').append(new Date(entry.lastModified)).append(' ')
                    .append(entry.name).append('\n');
        }
        return listing.toString();
    }

    public Enumeration getNameListing() throws FileTransferException {
        return getNameListing(".");
    }

    public Enumeration getNameListing(String remDir) throws FileTransferException {
        Vector names = new Vector();
        for (FileEntry2 entry : list(remDir)) {
            names.add(entry.name);
        }
        return names.elements();
    }

    public void makeDir(String remDir) throws FileTransferException {
        // makeDir and makeDirRecursive send the same request, as createPath isn't passed to the
        // client.
        makeDirectory(remDir, false);
    }

    public void makeDirRecursive(String dir) throws FileTransferException {
        makeDirectory(dir, true);
    }

    /** The server runs the client's deleteFile request (NameRequest) as a mkdirs. */
    private void makeDirectory(String dir, boolean createPath) throws FileTransferException {
        try {
            client().deleteFile(remotePath(dir));
            // The event carries the name as given, not the resolved path, along with the current
            // remote directory.
            fire(new FileTransferCreateDirEvent(this, dir, remoteDir));
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void deleteDir(String dir) throws FileTransferException {
        deleteDir(dir, false);
    }

    /** Deletes the directory; with emptyDir, deletes what it holds first. */
    public void deleteDir(String dir, boolean emptyDir) throws FileTransferException {
        // Resolved once so the children are addressed by absolute paths that don't depend on
        // remoteDir.
        String path = remotePath(dir);
        if (emptyDir) {
            // Depth first: everything inside goes before the directory itself. Files go through
            // delete rather than deleteFile, so only directories raise events here; the first
            // failure stops the walk with part of the tree already removed.
            for (FileEntry2 entry : list(dir)) {
                String child = path + "/" + entry.name;
                if (entry.isDirectory()) {
                    deleteDir(child, true);
                } else {
                    delete(child);
                }
            }
        }
        delete(path);
        fire(new FileTransferDeleteDirEvent(this, dir, remoteDir));
    }

    public long getRecursiveDirectorySize(String dir) throws FileTransferException {
        long size = 0;
        for (FileEntry2 entry : list(dir)) {
            // Subdirectories are summed recursively through their absolute paths; a folder holding
            // a 10-byte file and a subfolder with files of 5 and 7 bytes gives 22.
            size += entry.isDirectory() ? getRecursiveDirectorySize(remotePath(dir) + "/" + entry.name) : entry.length;
        }
        return size;
    }

    public int getRecursiveDirectoryFileCount(String dir) throws FileTransferException {
        int count = 0;
        for (FileEntry2 entry : list(dir)) {
            // Only files are counted: in the same folder the subfolder adds its 2 files but not
            // itself, for a total of 3.
            count += entry.isDirectory() ? getRecursiveDirectoryFileCount(remotePath(dir) + "/" + entry.name) : 1;
        }
        return count;
    }

    // remote files

    /** The server runs the client's makeDirectory request (ListRequest) as a delete. */
    private void delete(String path) throws FileTransferException {
        try {
            // Used for files and directories alike; deleteDir empties a directory first when
            // asked.
            client().makeDirectory(path, false);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void deleteFile(String filename) throws FileTransferException {
        delete(remotePath(filename));
        fire(new FileTransferDeleteFileEvent(this, filename, remoteDir));
    }

    /** Deletes the files of the remote directory whose names match the wildcard (* and ?). */
    public void mdelete(String wildcard) throws FileTransferException {
        // Names come from the remote directory's listing before anything is deleted; the first
        // failed delete stops the loop, leaving later matches in place.
        for (Enumeration e = matching(wildcard); e.hasMoreElements(); ) {
            deleteFile((String) e.nextElement());
        }
    }

    public void renameFile(String freFile, String toFile) throws FileTransferException {
        try {
            // Both names are resolved against remoteDir, so a path in toFile moves the file into
            // another directory.
            client().rename(remotePath(freFile), remotePath(toFile));
            fire(new FileTransferRenameFileEvent(this, freFile, toFile, remoteDir));
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public long getFilesize(String remFilename) throws FileTransferException {
        return entry(remFilename).length;
    }

    public Date getFileTimestamp(String remFilename) throws FileTransferException {
        // lastModified is taken as milliseconds since the epoch.
        return new Date(entry(remFilename).lastModified);
    }

    /** The server runs the client's seek request (NameLongMessage) as a change of the file's time. */
    public void setFileTimestamp(String remFilename, Date timestamp) throws FileTransferException {
        try {
            client().seek(remotePath(remFilename), timestamp.getTime());
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setFileModificationTime(String remoteFile, Date modificationTime) throws FileTransferException {
        setFileTimestamp(remoteFile, modificationTime);
    }

    /** True if the remote file's MD5 digest is the local file's. */
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            MessageDigest remote = MessageDigest.getInstance("MD5");
            // The remote file is downloaded in full into a stream that drops the bytes, so only
            // its digest remains; the check costs a whole transfer.
            download(new DigestOutputStream(new com.elrorio.util.io.NullOutputStream(), remote), remoteFile);
            MessageDigest local = MessageDigest.getInstance("MD5");
            InputStream in = new DigestInputStream(new FileInputStream(localFile), local);
            try {
                byte[] buffer = new byte[8192];
                // The loop body is empty on purpose: reading through the DigestInputStream is what
                // feeds the local digest.
                while (in.read(buffer) != -1) {
                }
            } finally {
                in.close();
            }
            // Any failure, a missing local file included, becomes a FileTransferException rather
            // than a false result.
            return MessageDigest.isEqual(local.digest(), remote.digest());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    private Enumeration matching(String wildcard) throws FileTransferException {
        // Dots must be escaped before '?' turns into '.', or those new dots would be escaped as
        // well. *.txt becomes .*\.txt, which matches a.txt but not atxt; matches needs the whole
        // name to fit, and directories are skipped.
        Pattern pattern = Pattern.compile(wildcard.replace(".", "\\.").replace("?", ".").replace("*", ".*"));
        Vector names = new Vector();
        for (FileEntry2 entry : list(".")) {
            if (!entry.isDirectory() && pattern.matcher(entry.name).matches()) {
                names.add(entry.name);
            }
        }
        return names.elements();
    }

    // downloads

    public File download(String remFile) throws FileTransferException {
        // Saves under the remote file's base name inside localDir.
        return download(new File(remFile).getName(), remFile);
    }

    /** Downloads remFile into locFile (relative to the local directory). */
    public File download(String locFile, String remFile) throws FileTransferException {
        return downloadFrom(locFile, remFile, 0);
    }

    public void download(OutputStream out, String remFile) throws FileTransferException {
        FileEntry2 entry = entry(remFile);
        // No download event is fired and the stream is left open for the caller; the progress
        // events carry no local path.
        transferDown(remotePath(remFile), 0, out, entry.length, remFile, null);
    }

    public void resumeDownload(String remFile, long offset) throws FileTransferException {
        downloadFrom(new File(remFile).getName(), remFile, offset);
    }

    public void resumeDownload(String locFile, String remFile, long offset) throws FileTransferException {
        downloadFrom(locFile, remFile, offset);
    }

    private File downloadFrom(String locFile, String remFile, long offset) throws FileTransferException {
        File file = localFile(locFile);
        // The remote entry is fetched first; its length is the size in progress events and in the
        // compression decision.
        FileEntry2 entry = entry(remFile);
        long before = System.currentTimeMillis();
        try {
            // A positive offset opens the local file for appending, so the resumed bytes follow
            // those already there; offset 0 truncates it.
            OutputStream out = new FileOutputStream(file, offset > 0);
            try {
                transferDown(remotePath(remFile), offset, out, entry.length, remFile, file);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
        // Fired after the file is closed, so file.length counts every written byte; the time is
        // elapsed wall-clock milliseconds, and interrupted tells whether an interrupt was raised.
        fire(new FileTransferDownloadEvent(this, remFile, remoteDir, file.getAbsolutePath(), file.length(),
                System.currentTimeMillis() - before, interrupted));
        return file;
    }

    private void transferDown(String path, long offset, OutputStream out, long size, String name, File local)
            throws FileTransferException {
        try {
            // Direction 0 marks a download in the progress events; offset is where the remote read
            // starts.
            client().download(path, offset, out, compress(name, size),
                    new Progress(name, path, local != null ? local.getAbsolutePath() : null, 0, offset, size));
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public InputStream getInputStream(String remFile, long filePointer) throws FileTransferException {
        try {
            return client().openInput(remotePath(remFile), filePointer, false);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mdownload(String wildcard) throws FileTransferException {
        mdownload(matching(wildcard));
    }

    public void mdownload(Enumeration remFileEnum) throws FileTransferException {
        // Each file goes into localDir under its base name; the first failure stops the rest.
        while (remFileEnum.hasMoreElements()) {
            download((String) remFileEnum.nextElement());
        }
    }

    public void downloadDir(String remDir) throws FileTransferException {
        downloadDir(remDir, 0, false);
    }

    /** Downloads the directory and all it holds into the local directory, trying each file retries more times. */
    public void downloadDir(String remDir, int retries, boolean deleteOnError) throws FileTransferException {
        // The local folder is named after the last part of the remote directory and made inside
        // localDir.
        File target = makeLocalDir(new File(remDir).getName());
        String path = remotePath(remDir);
        for (FileEntry2 entry : list(remDir)) {
            File saved = localDir;
            // While a child is handled, localDir points at the new folder, so a nested downloadDir
            // makes its folder inside it: with localDir /data and a remote reports holding q1,
            // files land in /data/reports and /data/reports/q1. The finally restores localDir even
            // when a child fails.
            localDir = target;
            try {
                if (entry.isDirectory()) {
                    downloadDir(path + "/" + entry.name, retries, deleteOnError);
                } else {
                    // An absolute local path keeps localFile from resolving the name against
                    // localDir a second time.
                    retry(retries, deleteOnError, new File(target, entry.name), path + "/" + entry.name, null);
                }
            } finally {
                localDir = saved;
            }
        }
    }

    public void downloadDir(String remDir, int retries, boolean deleteOnError, int threads) throws FileTransferException {
        // threads is ignored, here and in the matching uploadDir; files are handled one after
        // another.
        downloadDir(remDir, retries, deleteOnError);
    }

    public void abortDownloadThreads() {
        // Goes through interrupt, as abortUploadThreads does: the client's current transfer is
        // aborted and retry won't try again.
        interrupt();
    }

    private void retry(int retries, boolean deleteOnError, File local, String remote, String uploadTo)
            throws FileTransferException {
        // Makes up to retries + 1 attempts: with retries 2, the third failure is thrown. An
        // interrupt ends it at the next failure. A null uploadTo selects a download of remote into
        // local; otherwise local is uploaded to uploadTo and remote is unused.
        for (int attempt = 0; ; attempt++) {
            try {
                if (uploadTo == null) {
                    download(local.getAbsolutePath(), remote);
                } else {
                    upload(local, uploadTo);
                }
                return;
            } catch (FileTransferException e) {
                if (attempt >= retries || interrupted) {
                    // Only a failed download's local file is deleted, so no partial file is left;
                    // an upload's source is never touched.
                    if (deleteOnError && uploadTo == null) {
                        local.delete();
                    }
                    throw e;
                }
            }
        }
    }

    // uploads

    public void upload(File file) throws FileTransferException {
        upload(file, file.getName(), false);
    }

    public void upload(File file, boolean appendOrResume) throws FileTransferException {
        upload(file, file.getName(), appendOrResume);
    }

    /** Uploads the local file (a name relative to the local directory) under the given remote name. */
    public void upload(String remFile, File file) throws FileTransferException {
        upload(file, remFile, false);
    }

    public void upload(File file, String remFile) throws FileTransferException {
        upload(file, remFile, false);
    }

    public void upload(File file, String remFile, boolean appendOrResume) throws FileTransferException {
        long offset = 0;
        // Resuming starts at the remote file's current size, so with 4096 bytes already on the
        // server the upload continues from byte 4096; a remote file that isn't found is written
        // from 0 without asking its size.
        if (appendOrResume && exists(remFile)) {
            offset = getFilesize(remFile);
        }
        upload(file, remFile, offset);
    }

    public void upload(String locFile) throws FileTransferException {
        upload(localFile(locFile));
    }

    public void upload(String locFile, boolean appendOrResume) throws FileTransferException {
        upload(localFile(locFile), appendOrResume);
    }

    public void upload(String locFile, String remFile) throws FileTransferException {
        upload(localFile(locFile), remFile, false);
    }

    public void upload(String locFile, String remFile, boolean appendOrResume) throws FileTransferException {
        upload(localFile(locFile), remFile, appendOrResume);
    }

    public void upload(byte[] bytes, String remFile) throws FileTransferException {
        upload(bytes, remFile, false);
    }

    public void upload(byte[] bytes, String remFile, boolean appendOrResume) throws FileTransferException {
        long offset = appendOrResume && exists(remFile) ? getFilesize(remFile) : 0;
        transferUp(new ByteArrayInputStream(bytes), remFile, offset, bytes.length, null);
    }

    public void resumeUpload(File file, long offset) throws FileTransferException {
        upload(file, file.getName(), offset);
    }

    public void resumeUpload(String locFile, long offset) throws FileTransferException {
        resumeUpload(localFile(locFile), offset);
    }

    private void upload(File file, String remFile, long offset) throws FileTransferException {
        long before = System.currentTimeMillis();
        try {
            InputStream in = new FileInputStream(file);
            try {
                // Skipping as many local bytes as the remote offset lines the two positions up.
                in.skip(offset);
                // The full local length is passed as size, so progress runs from offset up to the
                // whole file's length.
                transferUp(in, remFile, offset, file.length(), file);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
        // Fired after the local file is closed, with elapsed wall-clock milliseconds.
        fire(new FileTransferUploadEvent(this, remFile, remoteDir, file.getAbsolutePath(), file.length(),
                System.currentTimeMillis() - before));
    }

    private void transferUp(InputStream in, String remFile, long offset, long size, File local)
            throws FileTransferException {
        String path = remotePath(remFile);
        try {
            // Direction 1 marks an upload; compression is decided by the remote name and the given
            // size.
            client().upload(in, path, offset, compress(remFile, size),
                    new Progress(remFile, path, local != null ? local.getAbsolutePath() : null, 1, offset, size));
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public OutputStream getOutputStream(String remFile, long offset, boolean append) throws FileTransferException {
        try {
            // With append, the start is the remote file's current size and offset is ignored,
            // unless the file isn't found; the caller closes the returned stream.
            long start = append && exists(remFile) ? getFilesize(remFile) : offset;
            return client().openOutput(remotePath(remFile), start, false);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String uploadUnique(String locFile) throws FileTransferException {
        return uploadUnique(localFile(locFile));
    }

    public String uploadUnique(File file) throws FileTransferException {
        String name = uniqueName(file.getName());
        upload(file, name, 0);
        return name;
    }

    public String uploadUnique(InputStream in, String remFile) throws FileTransferException {
        String name = uniqueName(remFile);
        // A size of -1 always fails the compression check, so a stream of unknown length is sent
        // uncompressed.
        transferUp(in, name, 0, -1, null);
        return name;
    }

    private String uniqueName(String name) {
        String unique = name;
        // Tries name, then name.1, name.2 and so on: with a.txt and a.txt.1 on the server, it
        // returns a.txt.2. Each try lists the parent folder once.
        for (int i = 1; exists(unique); i++) {
            unique = name + "." + i;
        }
        return unique;
    }

    public void mupload(String wildcard) throws FileTransferException {
        // The same wildcard conversion as matching, applied to the regular files of localDir; an
        // unreadable localDir matches nothing.
        Pattern pattern = Pattern.compile(wildcard.replace(".", "\\.").replace("?", ".").replace("*", ".*"));
        Vector files = new Vector();
        File[] local = localDir.listFiles();
        if (local != null) {
            for (File file : local) {
                if (file.isFile() && pattern.matcher(file.getName()).matches()) {
                    files.add(file);
                }
            }
        }
        mupload(files.elements());
    }

    /** Uploads each element: a File, or a name relative to the local directory. */
    public void mupload(Enumeration locFileEnum) throws FileTransferException {
        while (locFileEnum.hasMoreElements()) {
            Object next = locFileEnum.nextElement();
            // Elements that aren't Files become names through String.valueOf and are resolved
            // against localDir.
            upload(next instanceof File ? (File) next : localFile(String.valueOf(next)));
        }
    }

    public void uploadDir(File locDir) throws FileTransferException {
        uploadDir(locDir, locDir.getName());
    }

    public void uploadDir(File locDir, String remDir) throws FileTransferException {
        uploadDir(locDir, 0, false, remDir);
    }

    /** Uploads the directory and all it holds to remDir (its own name if null), trying each file retries more times. */
    public void uploadDir(File locDir, int retries, boolean deleteOnError, String remDir) throws FileTransferException {
        // The remote folder is made only when exists doesn't find it; children are then addressed
        // by absolute paths built from target.
        String target = remotePath(remDir != null ? remDir : locDir.getName());
        if (!exists(target)) {
            makeDirectory(target, true);
        }
        File[] files = locDir.listFiles();
        // An unreadable local folder still gets its remote folder, but nothing is uploaded into
        // it.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                uploadDir(file, retries, deleteOnError, target + "/" + file.getName());
            } else {
                // A null remote with an uploadTo path makes retry upload this file.
                retry(retries, deleteOnError, file, null, target + "/" + file.getName());
            }
        }
    }

    public void uploadDir(File locDir, int retries, boolean deleteOnError, String remDir, int threads)
            throws FileTransferException {
        uploadDir(locDir, retries, deleteOnError, remDir);
    }

    public void abortUploadThreads() {
        interrupt();
    }

    // local side

    private File localFile(String name) {
        File file = new File(name);
        // Absolute names are kept; others are taken inside localDir.
        return file.isAbsolute() ? file : new File(localDir, name);
    }

    public void setLocalDir(File locDir) {
        localDir = locDir;
    }

    public File getLocalDir() {
        return localDir;
    }

    public Enumeration getLocalDirListing() {
        File[] files = localDir.listFiles();
        // listFiles returns null for an unreadable folder, which gives an empty enumeration.
        return new Vector(files != null ? Arrays.asList(files) : Collections.emptyList()).elements();
    }

    public File makeLocalDir(String dir) {
        File file = localFile(dir);
        // The result of mkdirs isn't checked; the File is returned whether or not the folder
        // exists afterwards.
        file.mkdirs();
        return file;
    }

    // settings

    public void setAscii() {
        mode = 1;
    }

    public void setBinary() {
        mode = 0;
    }

    public void setAuto(boolean endOfLineAbort) {
        mode = 2;
    }

    public int getMode() {
        return mode;
    }

    public void setHostname(String hostname) {
        // Like port, username and password, it is read at the next connect; an open connection
        // isn't changed.
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setPassive(boolean passiveMode) {
        passive = passiveMode;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setBlockTransferSize(int blockTransferSize) {
        this.blockTransferSize = blockTransferSize;
    }

    public int getBlockTransferSize() {
        return blockTransferSize;
    }

    public void setWireEncoding(String encoding) {
        wireEncoding = encoding;
    }

    public String getWireEncoding() {
        return wireEncoding;
    }

    /** AFTP connects directly, not through a proxy: the proxy settings are ignored. */
    public void setProxyHost(String proxyHost, int proxyPort) {
    }

    public void setProxyAuthentication(String username, String password) {
    }

    public void setProxyType(String proxyType) {
    }

    public void clearProxySettings() {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    private void log(String message) {
        // Prints only when debug is on and a stream is set; connect is its only caller here.
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }

    public void interrupt() {
        // The flag stays set until reset or the next connect, so retries keep failing at once; the
        // client is aborted only if one exists.
        interrupted = true;
        if (client != null) {
            client.abort();
        }
    }

    public boolean interrupted() {
        return interrupted;
    }

    public void reset() {
        interrupted = false;
    }

    public FileTransfer copy() {
        // The copy gets the connection settings, bit rates, compression rules, localDir and debug
        // settings, but no connection, listeners, remote directory or mode; the
        // excluded-extensions list is shared, not duplicated.
        AftpFileTransfer copy = new AftpFileTransfer(hostname, port, username, password, securityMode);
        copy.timeout = timeout;
        copy.uploadBitRate = uploadBitRate;
        copy.downloadBitRate = downloadBitRate;
        copy.useCongestionControl = useCongestionControl;
        copy.compressionMinFileSize = compressionMinFileSize;
        copy.compressionExcludedExtensions = compressionExcludedExtensions;
        copy.localDir = localDir;
        copy.debug = debug;
        copy.debugStream = debugStream;
        return copy;
    }

    public Object getImplementation() {
        return client;
    }

    // listeners

    public void addFileTransferListener(FileTransferListener listener) {
        listeners.addElement(listener);
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.removeElement(listener);
    }

    private void fire(FileTransferEvent event) {
        // Working on the snapshot lets a listener register or remove listeners during delivery
        // without disturbing this loop.
        Object[] snapshot = listeners.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            event.accept((FileTransferListener) snapshot[i]);
        }
    }

    /** Tells the listeners how far a transfer is; mode 0 is a download, 1 an upload. */
    private class Progress implements TransferProgressListener {

        private final String name;
        private final String path;
        private final String localPath;
        private final int direction;
        private final long offset;
        private final long size;

        Progress(String name, String path, String localPath, int direction, long offset, long size) {
            this.name = name;
            this.path = path;
            this.localPath = localPath;
            this.direction = direction;
            this.offset = offset;
            this.size = size;
        }

        public void onTransferFileProgress(long transferredBytes) {
            // Reports the absolute position: a resume at offset 4096 with 1000 bytes moved so far
            // gives 5096 out of size.
            fire(new FileTransferProgressEvent(AftpFileTransfer.this, name, path, localPath, direction, offset,
                    offset + transferredBytes, size));
        }
    }

    /** Opens the control connection over TCP. */
    private static class SocketFactory implements ConnectionFactory {

        public SyncRawConnection connect(ConnectionDescriptor descriptor) throws IOException {
            Socket socket = new Socket();
            // The long timeout is capped at Integer.MAX_VALUE for Socket.connect; the default
            // 60000 passes unchanged, and 0 means no timeout.
            socket.connect(descriptor.getRemoteAddress().asSocketAddress(), (int) Math.min(descriptor.getTimeout(), Integer.MAX_VALUE));
            return new SocketRawConnection(socket);
        }
    }

    /**
     * The client's side of the session set-up that the AFTP server (FileServerProtocol) expects:
     * open the session, switch to TLS for the login or for good, log in, and agree on a data key
     * when the data transfers are encrypted too.
     */
    private static class Protection extends Settings {

        private final SecurityMode mode;

        Protection(SecurityMode mode) {
            this.mode = mode;
        }

        public void apply(LoggingMessageConnection connection, MessageWriter login) throws IOException {
            // The version goes first. In either protected mode a DispatchMessage exchange comes
            // before the switch to TLS, so the login that follows travels protected; with
            // NO_PROTECTION it goes in the clear.
            connection.exchange(new IntValueMessage(ProtocolDefaults.VERSION));
            if (mode != SecurityMode.NO_PROTECTION) {
                connection.exchange(new DispatchMessage());
                connection.protect();
            }
            login.write(connection);
            // AUTHENTICATION_PROTECTED leaves TLS after a ResponseRequest exchange once logged in,
            // so later messages travel unprotected; FULL_TIME_PROTECTED stays on TLS.
            if (mode == SecurityMode.AUTHENTICATION_PROTECTED) {
                connection.exchange(new ResponseRequest());
                connection.unprotect();
            }
        }

        public StreamWrapper dataTransferProtection(LoggingMessageConnection connection, KeyExchange2 keyExchanger,
                                                    String host, int port) throws IOException {
            // Only FULL_TIME_PROTECTED encrypts the data; every other mode passes streams through
            // Plain.
            if (mode != SecurityMode.FULL_TIME_PROTECTED) {
                return new Plain();
            }
            // The first part of a fresh key pair is sent with the label and LIMIT, the reply's
            // bytes are combined with the pair into a shared secret, and that secret keys the
            // CipherWrapper for the data streams.
            BytePair pair = keyExchanger.createKeyPair();
            BytesMessage reply = connection.exchange(
                    new PayloadMessage(ProtocolDefaults.label, ProtocolDefaults.LIMIT, pair.first));
            byte[] secret = keyExchanger.deriveSecret(pair, reply.bytes, ProtocolDefaults.LIMIT);
            return new CipherWrapper(ProtocolDefaults.label, secret);
        }
    }

    /** Leaves the data as it is. */
    private static class Plain implements StreamWrapper {

        /**
         * Every method returns its argument, so data travels unchanged.
         */
        public InputStream wrapInputStream(InputStream in) {
            return in;
        }

        public InputStream unwrapInputStream(InputStream in) {
            return in;
        }

        public OutputStream wrapOutputStream(OutputStream out) {
            return out;
        }

        public OutputStream unwrapOutputStream(OutputStream out) {
            return out;
        }
    }
}
