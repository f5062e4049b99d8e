/*
 * Declares the operations a file transfer service performs on virtual files, each given the
 * FileSession that holds the caller's state. connect is the member here that produces such a
 * session from the local and remote addresses. Many operations exist both for a pathname string
 * and for a VirtualFile already obtained. Failures surface as VfsException or its subclass
 * VfsOperationException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.net.TransportAddress;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface FileSystemProvider {

    /**
     * A FileSession cannot be built with a null address, because its constructor asserts both.
     */
    FileSession connect(TransportAddress localAddress, TransportAddress remoteAddress) throws VfsException;

    VirtualFile getEntry(FileSession session, String pathname) throws VfsException;

    VirtualFile createTemporaryFile(FileSession session, String directory, String name) throws VfsException;

    InputStream openInputStream(FileSession session, String pathname, long startPos) throws VfsException;

    /**
     * The For variants take an entry already obtained, for example from getEntry, in place of a
     * pathname.
     */
    InputStream openInputStreamFor(FileSession session, VirtualFile file, long startPos) throws VfsException;

    OutputStream openOutputStream(FileSession session, String pathname, long startPos) throws VfsException;

    OutputStream openOutputStreamFor(FileSession session, VirtualFile file, long startPos) throws VfsException;

    /**
     * The quota checks declare only the narrower VfsOperationException, and the record, fireEvent
     * and logEvent methods declare no checked exception, so callers need no handler for those.
     */
    void checkDownloadBytesQuota(FileSession session, long bytes) throws VfsOperationException;

    void checkUploadBytesQuota(FileSession session, long bytes) throws VfsOperationException;

    void recordDownload(FileSession session, VirtualFile entry, long bytes);

    void recordDownloadFailed(FileSession session, VirtualFile entry, long bytes);

    void recordUpload(FileSession session, VirtualFile entry, long bytes);

    void fireEvent(FileSession session, VirtualFile entry, long bytes, Map<String, Object> params);

    void recordUploadFailed(FileSession session, VirtualFile entry, long bytes);

    void logEvent(FileSession session, VirtualFile entry, long bytes, Map<String, Object> params);

    void createFile(FileSession session, VirtualFile entry) throws VfsException;

    void truncateFile(FileSession session, VirtualFile entry) throws VfsException;

    void deleteFile(FileSession session, String pathname) throws VfsException;

    Collection<FileInfo> listEntries(FileSession session, VirtualFile entry) throws VfsException;

    byte[] readFile(FileSession session, String pathname) throws VfsException;

    void makeDirectory(FileSession session, String pathname) throws VfsException;

    /**
     * deleteEntry and deleteDirectory take a recursive flag alongside the pathname.
     */
    void deleteEntry(FileSession session, String pathname, boolean recursive) throws VfsException;

    Collection<FileInfo> listDirectory(FileSession session, String pathname) throws VfsException;

    Collection<FileInfo> listChildren(FileSession session, VirtualFile entry) throws VfsException;

    Collection<FileInfo> listDirectoryOrFile(FileSession session, VirtualFile file) throws VfsException;

    void renameFileTo(FileSession session, String pathname, String newPathname) throws VfsException;

    void deleteDirectory(FileSession session, String pathname, boolean recursive) throws VfsException;

    void setLastModified(FileSession session, VirtualFile entry, long timestamp) throws VfsException;

    void setModified(FileSession session, String pathname, long timestamp) throws VfsException;

    void changeDirectory(FileSession session, String pathname) throws VfsException;

    /**
     * Tags are passed as a Set, so duplicates cannot be supplied.
     */
    void updateTags(FileSession session, String pathname, Set<String> tags) throws VfsException;

}
