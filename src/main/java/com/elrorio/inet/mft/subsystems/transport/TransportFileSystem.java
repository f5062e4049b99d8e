/*
 * Serves as the transport layer's file-system provider: most operations resolve a path through the
 * session's virtual file system, run permission, quota and path checks, perform the file action,
 * and then fire a success or failure event through the shared event context. Sessions come from
 * connect, which loads the per-session count and byte limits, and callers later report transfer
 * outcomes through the record methods, which update the session counters. Policy decisions are
 * delegated by posting request objects on the event context, where a thrown exception vetoes the
 * operation. Encrypted local uploads go to a background task on the executor, and the static
 * skipNotifications flag changes which events fire and how many roots are checked.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.NumericRequest;
import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.FileAccessRequest;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.FileRequestAbortException;
import com.elrorio.inet.vfs.FileRequestException;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.FileTypeException;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.ScopedFileRequest;
import com.elrorio.inet.vfs.VfsAccessException;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VfsStateException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileLookupException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TransportFileSystem implements FileSystemProvider {

    /**
     * Carries every policy request posted by the checks and every event fired by the helpers
     * below.
     */
    private final EventContext eventContext;
    /**
     * Only used as an attribute of the quota-exceeded events and in toString.
     */
    private final String owner;
    /**
     * Only passed on to the post-transfer task that runs for files with data loss prevention
     * enabled.
     */
    private final DlpRuleService subsystem;
    /**
     * Handed to the post-transfer task and to the tag change notifier.
     */
    private final SearchingService searchService;
    /**
     * Shared with every encrypted upload task started by startEncryptedUpload.
     */
    private final ExecutorService executor;

    /**
     * Global and mutable, so setting it affects every instance. When true, encrypted uploads also
     * fire the normal upload event, directory deletions also fire a file delete event, and the
     * root check in isAmongRoots looks only at the first root.
     */
    public static boolean skipNotifications;

    /**
     * Each argument is required, and a null one fails its Assert check before any later field is
     * assigned.
     */
    public TransportFileSystem(EventContext eventContext, String owner, DlpRuleService subsystem, SearchingService searchService, ExecutorService executor) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(subsystem);
        this.subsystem = subsystem;
        Assert.notNull(searchService);
        this.searchService = searchService;
        Assert.notNull(executor);
        this.executor = executor;
    }
    
    public TransportFileSystem(EventContext eventContext, String owner, DlpRuleService subsystem, SearchingService searchService) {
        // Core size 1 with an unbounded queue, so extra tasks wait in the queue instead of being
        // rejected.
        this(eventContext, owner, subsystem, searchService, new ThreadPoolExecutor(1, 10, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()));
    }
    
    /**
     * Builds a session and fills its limits from the value returned when a NumericRequest is
     * posted. Any failure, including one from a listener, becomes a VfsException, and no session
     * is returned.
     */
    public FileSession connect(TransportAddress local, TransportAddress remote) throws VfsException {
        FileSession session = new FileSession(local, remote);

        try {
            NumericRequest request = eventContext.post(new NumericRequest());
            // The "Two" values feed the download limits and the "One" values feed the upload
            // limits.
            session.maxDownloads = request.getIntTwo();
            session.maxUploads = request.getIntOne();
            session.maxDownloadBytes = request.getLongTwo();
            session.maxUploadBytes = request.getLongOne();
        } catch (Exception e) {
            throw VfsException.wrap(e);
        }

        return session;
    }

    /**
     * Every path-based method resolves through here, so a path that cannot be looked up always
     * surfaces as FileTypeException rather than a wrapped lookup error.
     */
    public VirtualFile getEntry(FileSession session, String path) throws VfsException {
        VirtualFile result;

        try {
            result = session.fileSystem.getFile(path);
        } catch (VirtualFileLookupException e) {
            throw new FileTypeException();
        } catch (Exception e) {
            throw VfsException.wrap(e);
        }

        return result;
    }

    public VirtualFile createTemporaryFile(FileSession session, String directory, String name) throws VfsException {
        VirtualFile result;

        try {
            result = session.fileSystem.getFile(directory).createTemporaryFile(name);
        } catch (Exception e) {
            throw VfsException.wrap(e);
        }

        return result;
    }

    public InputStream openInputStream(FileSession session, String path, long offset) throws VfsException {
        return openInputStreamFor(session, getEntry(session, path), offset);
    }

    /**
     * The checks run in a fixed order: download permission and quota, then the secured-path rule,
     * then data loss prevention post-processing, all before the stream is opened. A rejection by
     * any of them throws without firing a download-start event.
     */
    public InputStream openInputStreamFor(FileSession session, VirtualFile file, long offset) throws VfsException {
        checkDownloadAllowed(session, file);
        checkPathAllowed(session, file);
        runPostProcessing(session, file);

        InputStream result;

        try {
            result = file.openInputStream(offset);
            // Inside the try, so an exception from firing the started event also leads to the
            // start-failed event and a wrapped exception.
            fireDownloadStarted(session, file);
        } catch (Exception e) {
            fireDownloadStartFailed(session, file);
            throw VfsException.wrap(e);
        }

        return result;
    }

    public OutputStream openOutputStream(FileSession session, String path, long offset) throws VfsException {
        return openOutputStreamFor(session, getEntry(session, path), offset);
    }

    /**
     * Same pattern as openInputStreamFor, but without the post-processing step; the offset decides
     * whether append permission is needed.
     */
    public OutputStream openOutputStreamFor(FileSession session, VirtualFile file, long offset) throws VfsException {
        checkUploadAllowed(session, file, offset);
        checkPathAllowed(session, file);

        OutputStream result;

        try {
            result = file.openOutputStream(offset);
            fireUploadStarted(session, file);
        } catch (Exception e) {
            fireUploadStartFailed(session, file);
            throw VfsException.wrap(e);
        }

        return result;
    }

    /**
     * A null limit means no limit. The check is strict, so with a limit of 1000, a transfer of
     * 1000 bytes passes and 1001 fails after firing a byte-quota event.
     */
    public void checkDownloadBytesQuota(FileSession session, long bytes) throws VfsOperationException {
        if (session.maxDownloadBytes != null && session.maxDownloadBytes < bytes) {
            fireDownloadBytesQuotaExceeded(session);
            throw new VfsStateException();
        }
    }

    public void checkUploadBytesQuota(FileSession session, long bytes) throws VfsOperationException {
        if (session.maxUploadBytes != null && session.maxUploadBytes < bytes) {
            fireUploadBytesQuotaExceeded(session);
            throw new VfsStateException();
        }
    }

    /**
     * Called by the transport once a download finishes; the counters are only updated on success,
     * and recordDownloadFailed leaves them unchanged.
     */
    public void recordDownload(FileSession session, VirtualFile file, long bytes) {
        session.downloadCount++;
        session.bytesDownloaded += bytes;
        fireDownloaded(session, file, bytes);
    }

    public void recordDownloadFailed(FileSession session, VirtualFile file, long bytes) {
        fireDownloadFailed(session, file, bytes);
    }

    public void recordUpload(FileSession session, VirtualFile file, long bytes) {
        fireEvent(session, file, bytes, Collections.<String, Object>emptyMap());
    }

    /**
     * The counters grow before the encryption branch, so encrypted uploads count against the
     * session as well.
     */
    public void fireEvent(FileSession session, VirtualFile file, long bytes, Map<String, Object> attributes) {
        session.uploadCount++;
        session.bytesUploaded += bytes;

        // An encrypted local file is passed to a background task, and by default the regular
        // upload event is not fired here. It is fired as well only when skipNotifications is true.
        if (isPgpEncrypted(file)) {
            startEncryptedUpload(session, file, bytes, attributes);
            if (!skipNotifications) {
                return;
            }
        }
        fireUploaded(session, file, bytes, attributes);
    }

    /**
     * Failed uploads fire the failure event with no attributes and do not touch the upload
     * counters.
     */
    public void recordUploadFailed(FileSession session, VirtualFile file, long bytes) {
        logEvent(session, file, bytes, Collections.<String, Object>emptyMap());
    }

    public void logEvent(FileSession session, VirtualFile file, long bytes, Map<String, Object> attributes) {
        fireUploadFailed(session, file, bytes, attributes);
    }
    
    /**
     * Runs the upload checks with offset 0, so append permission is not required. It then opens
     * and immediately closes an output stream at offset 0 to create or empty the file. No
     * upload-start events are fired.
     */
    public void createFile(FileSession session, VirtualFile file) throws VfsException {
        checkUploadAllowed(session, file, 0);
        checkPathAllowed(session, file);

        try {
            IOTools.close(file.openOutputStream(0));
        } catch (Exception e) {
            throw VfsException.wrap(e);
        }
    }

    /**
     * Truncation is the same as creation here: opening at offset 0 is what empties an existing
     * file.
     */
    public void truncateFile(FileSession session, VirtualFile file) throws VfsException {
        createFile(session, file);
    }

    /**
     * Refuses directories with FileTypeException before anything is deleted, and passes false so
     * nothing is removed recursively.
     */
    public void deleteFile(FileSession session, String path) throws VfsException {
        VirtualFile file = getEntry(session, path);
        checkNotDirectory(file);

        try {
            file.delete(false);
            fireFileDeleted(session, file);
        } catch (SecurityException e) {
            throw new VfsOperationException();
        } catch (Exception e) {
            fireFileDeleteFailed(session, file);
            throw VfsException.wrap(e);
        }
    }

    /**
     * Reads the whole file directly from the entry. The download permission, quota, path checks,
     * post-processing and events used by openInputStreamFor are not applied.
     */
    public byte[] readFile(FileSession session, String path) throws VfsException {
        try {
            VirtualFile path1 = getEntry(session, path);
            InputStream input = path1.openInputStream(0);
            return IOTools.readFile(input);
        } catch (Exception e) {
            throw VfsException.wrap(e);
        }
    }
    
    /**
     * The directory is checked by posting a directory-scoped operation request, which a listener
     * can veto before createDirectories runs.
     */
    public void makeDirectory(FileSession session, String path) throws VfsException {
        VirtualFile file = getEntry(session, path);
        checkDirectoryOperationAllowed(file);

        try {
            file.createDirectories();
            fireDirectoryCreated(session, file);
        } catch (SecurityException e) {
            throw new VfsOperationException();
        } catch (Exception e) {
            fireDirectoryCreateFailed(session, file);
            throw VfsException.wrap(e);
        }
    }

    /**
     * The recursive flag is passed straight to delete; a non-directory is refused with
     * FileTypeException first.
     */
    public void deleteDirectory(FileSession session, String path, boolean recursive) throws VfsException {
        VirtualFile folder = getEntry(session, path);
        checkDirectory(folder);

        try {
            folder.delete(recursive);
            fireDirectoryDeleted(session, folder);
        } catch (SecurityException e) {
            throw new VfsOperationException();
        } catch (Exception e) {
            fireDirectoryDeleteFailed(session, folder);
            throw VfsException.wrap(e);
        }
    }

    public Collection<FileInfo> listDirectory(FileSession session, String path) throws VfsException {
        return listChildren(session, getEntry(session, path));
    }

    /**
     * The folder must be a directory and pass the secured-path rule. The listing is taken from the
     * session file system by the folder's path, not from the folder object.
     */
    public Collection<FileInfo> listChildren(FileSession session, VirtualFile folder) throws VfsException {
        checkDirectory(folder);
        checkPathAllowed(session, folder);

        Collection<FileInfo> result;

        try {
            result = session.fileSystem.listFiles(folder.getPath());
            // The listed and list-failed hooks have empty bodies, so listing fires no events.
            onDirectoryListed(session, folder);
        } catch (Exception e) {
            onDirectoryListFailed(session, folder);
            throw VfsException.wrap(e);
        }

        return result;
    }

    /**
     * A plain file gets a one-element list holding its own file info, after the same secured-path
     * rule.
     */
    public Collection<FileInfo> listDirectoryOrFile(FileSession session, VirtualFile folder) throws VfsException {
        return folder.isDirectory() ? listChildren(session, folder) : listEntries(session, folder);
    }
    
    public Collection<FileInfo> listEntries(FileSession session, VirtualFile file) throws VfsException {
        checkPathAllowed(session, file);
        return CollectionTools.list(file.getFileInfo());
    }
    
    /**
     * Both paths are resolved before any check, so a source or target that cannot be looked up
     * fails with FileTypeException.
     */
    public void renameFileTo(FileSession session, String fromPath, String toPath) throws VfsException {
        VirtualFile from = getEntry(session, fromPath);
        VirtualFile to = getEntry(session, toPath);

        checkRenameAllowed(session, from, to);

        try {
            from.renameTo(to);
            fireRenamed(session, from, to);
        } catch (Exception e) {
            fireRenameFailed(session, from, to);
            throw VfsException.wrap(e);
        }
    }

    /**
     * Unlike deleteFile and deleteDirectory, this accepts either kind of entry but refuses the
     * file-system root and any of its roots.
     */
    public void deleteEntry(FileSession session, String path, boolean recursive) throws VfsException {
        VirtualFile entry = getEntry(session, path);
        checkNotRoot(session.fileSystem, entry);

        // Read before deleting, so the event chosen afterwards matches what the entry was.
        boolean directory = entry.isDirectory();

        try {
            entry.delete(recursive);
            fireDeleted(session, entry, directory);
        } catch (SecurityException e) {
            throw new VfsOperationException();
        } catch (Exception e) {
            fireDeleteFailed(session, entry, directory);
            throw VfsException.wrap(e);
        }
    }

    /**
     * Changes the timestamp without any permission checks or events.
     */
    public void setLastModified(FileSession session, VirtualFile file, long modified) throws VfsException {
        try {
            file.setLastModified(modified);
        } catch (Exception e) {
            throw VfsException.wrap(e);
        }
    }

    public void setModified(FileSession session, String path, long modified) throws VfsException {
        setLastModified(session, getEntry(session, path), modified);
    }

    /**
     * The target is resolved first, so a missing path fails before the session's directory is
     * changed.
     */
    public void changeDirectory(FileSession session, String path) throws VfsException {
        VirtualFile entry = getEntry(session, path);

        try {
            // The "old" directory reported in the event is what getRoot returns before the change.
            VirtualFile oldDir = session.fileSystem.getRoot();
            session.fileSystem.changeDirectory(path);
            fireDirectoryChanged(session, oldDir, entry);
        } catch (VirtualFileLookupException e) {
            throw new FileTypeException();
        } catch (Exception e) {
            // Here other failures are wrapped with the constructor instead of VfsException.wrap,
            // unlike the other methods.
            throw new VfsException(e);
        }
    }

    /**
     * Resolves the entry and hands the tag set to a notifier, which runs it with the event context
     * and search service.
     */
    public void updateTags(FileSession session, String path, Set<String> tags) throws VfsException {
        VirtualFile directory = getEntry(session, path);
        new TagChangeNotifier(eventContext, session, directory, tags, searchService).execute();
    }

    @Override
    public String toString() {
        // The table entries are used in the order 2, 1, 3, 0, 4, interleaved with the field
        // values.
        return encodedStrings[2] + eventContext + encodedStrings[1] + owner + '\'' + encodedStrings[3] + subsystem + encodedStrings[0] + searchService + encodedStrings[4] + executor + '}';
    }

    /**
     * The permission failure fires no event, while the quota failure fires a download quota event
     * before throwing. A listener can then veto by throwing on the posted access request, and any
     * exception from it becomes VfsOperationException.
     */
    private void checkDownloadAllowed(FileSession session, VirtualFile file) throws VfsOperationException {
        if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new VfsOperationException();
        }

        if (!session.canDownload()) {
            fireDownloadQuotaExceeded(session);
            throw new VfsOperationException();
        }

        try {
            eventContext.post(new FileAccessRequest(session.account, file));
        } catch (Exception e) {
            throw new VfsOperationException();
        }
    }

    /**
     * An offset of 0 needs only upload permission, and any positive offset also needs append
     * permission. A posted request aborted with FileRequestAbortException becomes
     * VfsAccessException, and any other exception becomes VfsStateException.
     */
    private void checkUploadAllowed(FileSession session, VirtualFile file, long offset) throws VfsOperationException {
        if (!file.getAccessPermissions().isFileUploadingAllowed()) {
            throw new VfsOperationException();
        }

        if (offset > 0 && !file.getAccessPermissions().isFileAppendingAllowed()) {
            throw new VfsOperationException();
        }
        if (!session.canUpload()) {
            fireUploadQuotaExceeded(session);
            throw new VfsOperationException();
        }

        try {
            eventContext.post(new FileOperationRequest(session.account, file));
        } catch (FileRequestAbortException e) {
            throw new VfsAccessException();
        } catch (Exception e) {
            throw new VfsStateException();
        }
    }

    /**
     * Compares the entry with the main root first and then with every root in the file system.
     */
    private void checkNotRoot(VirtualFileSystem fileSystem, VirtualFile folder) throws VfsOperationException {
        if (fileSystem.getRoot().equals(folder)) {
            throw new VfsOperationException();
        }

        checkNotAmongRoots(fileSystem, folder);
    }

    private void checkDirectoryOperationAllowed(VirtualFile file) throws VfsException {
        checkOperationAllowed(file, true);
    }

    private void checkNotDirectory(VirtualFile folder) throws FileTypeException {
        if (folder.isDirectory()) {
            throw new FileTypeException();
        }
    }

    private void checkDirectory(VirtualFile folder) throws FileTypeException {
        if (!folder.isDirectory()) {
            throw new FileTypeException();
        }
    }

    /**
     * Unsecured files always pass. A secured file passes only when the session is both in passive
     * mode and in binary mode, so passive mode with a non-binary transfer type is refused.
     */
    private void checkPathAllowed(FileSession session, VirtualFile file) throws VfsOperationException {
        if (file.isSecured() && (!session.passiveMode || !session.binaryMode)) {
            throw new VfsOperationException();
        }
    }

    /**
     * Both ends need rename permission.
     */
    private void checkRenameAllowed(FileSession session, VirtualFile from, VirtualFile to) throws VfsOperationException {
        if (!from.getAccessPermissions().isFileRenamingAllowed()) {
            throw new VfsOperationException();
        } else if (!to.getAccessPermissions().isFileRenamingAllowed()) {
            throw new VfsOperationException();
        } else {
            // moving to another directory also needs download rights on the source and upload rights on the target
            if (!PathTools.parentOf(from.getPath()).equals(PathTools.parentOf(to.getPath()))) {
                if (!from.getAccessPermissions().isFileDownloadingAllowed()) {
                    throw new VfsOperationException();
                } else if (!to.getAccessPermissions().isFileUploadingAllowed()) {
                    throw new VfsOperationException();
                }
            }

            // The source may not be a root. The target is then checked with a request scoped to
            // the source's kind, so renaming a directory asks about a directory operation on the
            // target.
            checkNotAmongRoots(session.fileSystem, from);
            checkOperationAllowed(to, from.isDirectory());
        }
    }

    /**
     * Only local files with data loss prevention enabled get post-processing; the task is applied
     * before the download stream is opened, and its failure aborts the download.
     */
    private void runPostProcessing(FileSession session, VirtualFile file) throws VfsException {
        if (file instanceof VirtualLocalFile && ((VirtualLocalFile) file).getDataLossPrevention().isEnabled()) {
            new PostTransferTask(eventContext, session, file, subsystem, searchService).apply();
        }
    }

    private void checkNotAmongRoots(VirtualFileSystem fileSystem, VirtualFile file) throws VfsOperationException {
        if (isAmongRoots(fileSystem, file)) {
            throw new VfsOperationException();
        }
    }

    /**
     * Maps a FileRequestException from a listener to VfsAccessException and any other failure to
     * VfsOperationException.
     */
    private void checkOperationAllowed(VirtualFile file, boolean directory) throws VfsOperationException {
        try {
            FileOperationRule.Scope scope = directory ? FileOperationRule.Scope.Directory : FileOperationRule.Scope.File;
            ScopedFileRequest request = new ScopedFileRequest(file, scope);

            eventContext.post(request);
        } catch (FileRequestException e) {
            throw new VfsAccessException();
        } catch (Exception e) {
            throw new VfsOperationException();
        }
    }

    /**
     * The event helpers below all carry the session's addresses, current directory and account.
     * The final boolean marks success (true) or failure (false).
     */
    private void fireDownloadStarted(FileSession session, VirtualFile file) {
        new FileDownloadStartedEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, true).fire();
    }

    private void fireDownloadStartFailed(FileSession session, VirtualFile file) {
        new FileDownloadStartedEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, false).fire();
    }

    private void fireDownloaded(FileSession session, VirtualFile file, long bytes) {
        new FileDownloadEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, bytes, true).fire();
    }

    private void fireDownloadFailed(FileSession session, VirtualFile file, long bytes) {
        new FileDownloadEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, bytes, false).fire();
    }

    private void fireUploaded(FileSession session, VirtualFile file, long bytes, Map<String, Object> attributes) {
        new FileUploadEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, bytes, attributes, true).fire();
    }

    private void fireUploadFailed(FileSession session, VirtualFile file, long bytes, Map<String, Object> attributes) {
        new FileUploadEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, bytes, attributes, false).fire();
    }

    private void fireUploadStarted(FileSession session, VirtualFile file) {
        new FileUploadStartedEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, true).fire();
    }

    private void fireUploadStartFailed(FileSession session, VirtualFile file) {
        new FileUploadStartedEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, false).fire();
    }

    private void fireDirectoryCreated(FileSession session, VirtualFile file) {
        new DirectoryCreateEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, true).fire();
    }

    private void fireDirectoryCreateFailed(FileSession session, VirtualFile file) {
        new DirectoryCreateEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, false).fire();
    }

    /**
     * By default a directory fires only the directory event. With skipNotifications set, it also
     * fires the file delete event.
     */
    private void fireDeleted(FileSession session, VirtualFile file, boolean isDirectory) {
        if (isDirectory) {
            fireDirectoryDeleted(session, file);
            if (!skipNotifications) {
                return;
            }
        }
        fireFileDeleted(session, file);
    }

    /**
     * Mirrors fireDeleted for failures, with the same skipNotifications rule.
     */
    private void fireDeleteFailed(FileSession session, VirtualFile file, boolean isDirectory) {
        if (isDirectory) {
            fireDirectoryDeleteFailed(session, file);
            if (!skipNotifications) {
                return;
            }
        }
        fireFileDeleteFailed(session, file);
    }

    private void fireDirectoryDeleted(FileSession session, VirtualFile file) {
        new DirectoryDeleteEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, true).fire();
    }

    private void fireDirectoryDeleteFailed(FileSession session, VirtualFile file) {
        new DirectoryDeleteEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, false).fire();
    }

    private void fireFileDeleted(FileSession session, VirtualFile file) {
        new FileDeleteEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, true).fire();
    }

    private void fireFileDeleteFailed(FileSession session, VirtualFile file) {
        new FileDeleteEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, file, false).fire();
    }

    private void onDirectoryListed(FileSession session, VirtualFile file) {
    }

    private void onDirectoryListFailed(FileSession session, VirtualFile file) {
    }

    private void fireRenamed(FileSession session, VirtualFile from, VirtualFile to) {
        new FileRenameEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, from, to, true).fire();
    }

    private void fireRenameFailed(FileSession session, VirtualFile from, VirtualFile to) {
        new FileRenameEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, from, to, false).fire();
    }

    /**
     * The count-quota event carries the download count limit, while the byte-quota one below
     * carries the byte limit.
     */
    private void fireDownloadQuotaExceeded(FileSession session) {
        new FileDownloadQuotaExceededEvent(eventContext, session.maxDownloads, owner, session.account).fire();
    }

    private void fireDownloadBytesQuotaExceeded(FileSession session) {
        new FileDownloadQuotaExceededEvent(eventContext, session.maxDownloadBytes, owner, session.account).fire();
    }

    /**
     * Upload quota events also include the session's current directory, unlike the download ones.
     */
    private void fireUploadQuotaExceeded(FileSession session) {
        new FileUploadQuotaExceededEvent(eventContext, session.maxUploads, owner, session.currentDirectory, session.account).fire();
    }

    private void fireUploadBytesQuotaExceeded(FileSession session) {
        new FileUploadQuotaExceededEvent(eventContext, session.maxUploadBytes, owner, session.currentDirectory, session.account).fire();
    }

    private void fireDirectoryChanged(FileSession session, VirtualFile oldDir, VirtualFile newDir) {
        new DirectoryChangeEvent(eventContext, session.localAddress, session.remoteAddress, session.currentDirectory, session.account, oldDir, newDir, true).fire();
    }

    /**
     * Matching is by equals. When skipNotifications is set, the loop stops after the first root,
     * so a match with a later root is not found.
     */
    private boolean isAmongRoots(VirtualFileSystem fileSystem, VirtualFile file) {
        boolean stopEarly = skipNotifications;

        for (VirtualFile rootFile : fileSystem.getRoots()) {
            if (rootFile.equals(file)) {
                return true;
            }

            if (stopEarly) {
                break;
            }
        }

        return false;
    }

    /**
     * Only local files carry an encryption setting, so any other file type is treated as
     * unencrypted.
     */
    private boolean isPgpEncrypted(VirtualFile file) {
        boolean isLocal = file instanceof VirtualLocalFile;

        return isLocal && ((VirtualLocalFile) file).getPgpEncryption().isEnabled();
    }

    /**
     * The task gets the byte count, attributes and shared executor; start is called here, and this
     * method does not wait for it.
     */
    private void startEncryptedUpload(FileSession session, VirtualFile file, long bytes, Map<String, Object> attributes) {
        EncryptedUploadTask task = new EncryptedUploadTask(eventContext, session, file, bytes, attributes, executor);
        task.start();
    }

    // XOR-decodes an entry of the string table with a repeating five-value key
    private static String decodeString(char[] encoded) {
        // The array passed in is overwritten in place; the decoded text is then copied into the
        // returned interned string.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char aChar = encoded[i];
            int key;

            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 90;
                    break;
            }

            encoded[i] = (char) (aChar ^ key);
        }

        return new String(encoded).intern();
    }

    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) ((int) chars[0] ^ 90);
        }

        return chars;
    }

    /**
     * Built once when the class is loaded; toString reads these entries by index.
     */
    private static final String[] encodedStrings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

}
