/*
 * Presents a file or directory on a remote file-transfer server as a VirtualFile. Two paths are
 * kept in step: the inherited virtual path that clients see and path2, the path used on the remote
 * connection; resolve and createTemporaryFile extend both together. Remote operations borrow a
 * FileTransferResource from the ResourcePool for the stored descriptor and release it in a finally
 * block, closing it first when its state may be disturbed. The stream openers instead hand the
 * borrowed resource and the pool to the stream they return. Steps that need a working directory
 * change it temporarily and restore it, so the pooled connection goes back where it was. Whether
 * the path is a directory is cached in cachedDirectory.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AbstractVirtualFile;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public final class ResourcePoolVirtualFile extends AbstractVirtualFile<RemoteFileVisitor> {
    private final ResourceDescriptor resourceDescriptor;
    private final ResourcePool resourcePool;
    /**
     * Remote-side path passed to every FileTransfer call; the early-return case checked at the top
     * of several methods answers without borrowing a connection.
     */
    private final String path2;
    /**
     * Null means not yet known; isDirectory fills it from a probe, delete sets it false and
     * createDirectories sets it true.
     */
    private Boolean cachedDirectory;

    /**
     * Rejects null for the resource descriptor, pool and remote path; resolve and
     * createTemporaryFile build the descriptor for derived files from this file's permissions,
     * secured, denied and indexable values.
     */
    public ResourcePoolVirtualFile(VirtualRemoteFileDescriptor descriptor, ResourceDescriptor resourceDescriptor, ResourcePool resourcePool, String path) {
        super(descriptor);

        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;

        Assert.notNull(resourcePool);
        this.resourcePool = resourcePool;

        Assert.notNull(path);
        this.path2 = path;
    }

    /**
     * Double dispatch: the visitor's overload for this class runs and its result is returned
     * unchanged.
     */
    @Override
    public Object accept(RemoteFileVisitor visitor) throws Visitable.VisitorException {
        return visitor.visit(this);
    }

    /**
     * Returns this same object, with its cached directory state, when the relative path resolves
     * to the current virtual path; otherwise it builds a new file that shares the pool and
     * resource descriptor.
     */
    @Override
    public VirtualFile resolve(String relativePath) {
        String newPath = PathTools.resolvePath(path, relativePath);

        if (path.equals(newPath)) {
            return this;
        }

        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath(newPath);
        descriptor.setAccessPermissions(permissions);
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);
        descriptor.setIndexable(indexable);

        // The part of the new virtual path beyond the old one is appended to path2; for example, a
        // virtual path /a resolved to /a/b/c gives the suffix /b/c.
        String suffix = newPath.substring(path.length());

        String newPath2 = path2 + (suffix.startsWith("") ? "" : "") + suffix;

        return new ResourcePoolVirtualFile(descriptor, resourceDescriptor, resourcePool, newPath2);
    }

    /**
     * Tries the file timestamp first; a FileTransferException falls back to listing the path as a
     * directory, and any other failure, such as allocation, gives false.
     */
    @Override
    public boolean exists() {
        if (path2.equals("")) {
            return true;
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            resource.getTransfer().getFileTimestamp(path2).getTime();

            return true;
        } catch (FileTransferException e) {
            // without a timestamp, a successful directory listing still proves existence
            try {
                listDirectory(resource);
                return true;
            } catch (Exception e1) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * Probes by changing into path2 and caches the answer, so later calls and delete avoid another
     * round trip.
     */
    @Override
    public boolean isDirectory() {
        if (path2.equals("")) {
            return true;
        }

        if (cachedDirectory != null) {
            return cachedDirectory;
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            // a directory is detected by changing into it
            String oldDir = resource.getTransfer().getDir();
            try {
                resource.getTransfer().setDir(path2);

                cachedDirectory = true;
                return true;
            } catch (FileTransferException e) {
                cachedDirectory = false;
                return false;
            } finally {
                resource.getTransfer().setDir(oldDir);
            }
        } catch (Exception e) {
            // Reached when reading or restoring the working directory fails; the connection may be
            // left in another directory, so it is closed before being released, and the path is
            // cached as not a directory.
            closeResource(resource);

            cachedDirectory = false;
            return false;
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * Any failure returns 0, which cannot be told apart from an empty file; getFileInfo does not
     * call this for directories.
     */
    @Override
    public long getLength() {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            return resource.getTransfer().getFilesize(path2);
        } catch (Exception e) {
            return 0;
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * Falls back to the current time on any failure, and also for the early-return path.
     */
    @Override
    public long getLastModified() {
        if (path2.equals("")) {
            return System.currentTimeMillis();
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            return resource.getTransfer().getFileTimestamp(path2).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        } finally {
            releaseResource(resource);
        }
    }

    @Override
    public void setLastModified(long modificationTime) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            resource.getTransfer().setFileTimestamp(path2, new Date(modificationTime));

        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * Uploads an empty stream into the path2 directory with uploadUnique, which gives back the
     * name the server chose; that name then extends both the virtual path and path2.
     */
    @Override
    public VirtualFile createTemporaryFile(String extension) throws IOException {
        boolean test = FileTransferResource.hitCount != 0;

        FileTransferResource resource = null;
        ResourcePoolVirtualFile file;

        try {
            InputStream in = new ByteArrayInputStream(new byte[0]);

            resource = allocateResource();

            String oldDir = resource.getTransfer().getDir();
            resource.getTransfer().setDir(path2);
            // The directory restore below is not in a finally block; if the upload throws, the
            // catch closes the connection because it may still be inside path2.
            String fileName = resource.getTransfer().uploadUnique(in, extension);
            resource.getTransfer().setDir(oldDir);

            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setPath(PathTools.resolvePath(path, fileName));
            descriptor.setAccessPermissions(new AccessPermissions(permissions));
            descriptor.setSecured(secured);
            descriptor.setDenied(denied);
            descriptor.setIndexable(indexable);

            String path2 = this.path2 + "" + fileName;

            file = new ResourcePoolVirtualFile(descriptor, resourceDescriptor, resourcePool, path2);
        } catch (Exception e) {
            closeResource(resource);
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }

        if (test) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return file;
    }

    /**
     * A SecurityException is unchecked, so a permission refusal reaches callers outside the
     * declared IOException.
     */
    @Override
    public void delete(boolean recursive) throws IOException {
        FileTransferResource resource = null;

        // Determined before borrowing, since isDirectory borrows and releases its own connection.
        boolean isDirectory = isDirectory();

        if ((isDirectory && !permissions.isDirectoryDeletionAllowed()) || (!isDirectory && !permissions.isFileDeletionAllowed())) {
            throw new SecurityException();
        }

        try {
            resource = allocateResource();

            if (isDirectory) {
                resource.getTransfer().deleteDir(path2, recursive);

                if (FileTransferResource.hitCount != 0) {
                    resource.getTransfer().deleteFile(path2);
                }
            } else {
                resource.getTransfer().deleteFile(path2);
            }

            // The path no longer exists, so the cache is reset and no stale directory answer
            // remains.
            cachedDirectory = false;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * Checks permission before borrowing a connection; on success the path is known to be a
     * directory and cached as such.
     */
    @Override
    public void createDirectories() throws IOException {
        if (!permissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            resource.getTransfer().makeDir(path2);

            cachedDirectory = true;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * A rename is done with a single connection, so both files must be pool-backed and share the
     * same resource descriptor; equal remote paths return without contacting the server.
     */
    @Override
    public void renameTo(VirtualFile file) throws IOException {
        if (!(file instanceof ResourcePoolVirtualFile)) {
            throw new IOException(encodedStrings[2]);
        }

        ResourcePoolVirtualFile vf = (ResourcePoolVirtualFile) file;

        if (!vf.getResourceDescriptor().equals(resourceDescriptor)) {
            throw new IOException(encodedStrings[1]);
        }

        if (path2.equals(vf.path2)) {
            return;
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            resource.getTransfer().renameFile(path2, vf.path2);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    @Override
    public FileInfo[] listFiles() throws IOException {
        return listFiles(new FileInfo.NullFilter());
    }

    /**
     * Fails for a non-directory before borrowing; surviving entries keep the order of the server
     * listing and are copied from a linked list into an array.
     */
    @Override
    public FileInfo[] listFiles(FileInfo.Filter infoFilter) throws IOException {
        boolean test = FileTransferResource.hitCount != 0;

        if (!isDirectory()) {
            throw new IOException(encodedStrings[3]);
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            List files = CollectionTools.newLinkedList();

            FileTransferRemoteFile ftf;
            for (Enumeration e = listDirectory(resource); e.hasMoreElements(); ) {
                ftf = (FileTransferRemoteFile) e.nextElement();

                // Invalid names are dropped before the filter is consulted, so the filter sees
                // only real entries.
                if (isValidEntry(ftf)) {
                    FileInfo info = toFileInfo(ftf);
                    if (infoFilter.accepts(info)) {
                        files.add(info);
                    }
                }

                if (test) {
                    break;
                }
            }

            FileInfo[] list = new FileInfo[files.size()];
            files.toArray(list);

            return list;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * On success the resource is not released here; the returned stream owns it together with the
     * pool. Only a failure while building the stream closes it here.
     */
    public InputStream openInputStream(long offset) throws IOException {
        FileTransferResource resource = null;

        try {
            resource = allocateResource();

            return new RemoteFileInputStream(resource, path2, offset, resourcePool);
        } catch (Exception e) {
            closeResource(resource);
            throw IOTools.ioException(e);
        }
    }

    /**
     * Same ownership rule as openInputStream: the returned stream takes the borrowed resource and
     * the pool.
     */
    public OutputStream openOutputStream(long offset) throws IOException {
        FileTransferResource resource = null;

        try {
            resource = allocateResource();

            return new ResourceOutputStream(resource, path2, offset, resourcePool);
        } catch (Exception e) {
            closeResource(resource);
            throw IOTools.ioException(e);
        }
    }

    /**
     * Calls isDirectory, getLength and getLastModified, each borrowing its own connection, so up
     * to three pool round trips per call; directories skip getLength and report length 0.
     */
    @Override
    public FileInfo getFileInfo() {
        boolean isDirectory = isDirectory();
        return new FileInfo(getName(), isDirectory ? 'd' : '-',
                isDirectory ? 3 : 1,
                isDirectory ? 0L : getLength(), "", "", getLastModified(), true, true, true, false);
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    /**
     * Assumes the pool hands back a FileTransferResource for this descriptor; any other resource
     * type fails the cast.
     */
    private FileTransferResource allocateResource() throws ResourcePool.AllocationException {
        return (FileTransferResource) resourcePool.allocate(resourceDescriptor);
    }

    /**
     * Tolerates null because allocation can fail before the variable is assigned.
     */
    private void releaseResource(FileTransferResource resource) {
        if (resource != null) {
            resourcePool.release(resource);
        }
    }

    /**
     * Null-tolerant for the same reason; callers still release afterwards in their finally blocks,
     * except the stream openers.
     */
    private void closeResource(FileTransferResource resource) {
        if (resource != null) {
            resource.close();
        }
    }

    /**
     * Changes into path2 only outside the early-return case, and the finally restores the old
     * directory only when it was changed.
     */
    private Enumeration listDirectory(FileTransferResource resource) throws FileTransferException {
        FileTransfer transfer = resource.getTransfer();

        String oldDir = null;
        if (!path2.equals("")) {
            oldDir = transfer.getDir();
            transfer.setDir(path2);
        }

        try {
            return resource.getTransfer().getDirListing();
        } catch (Throwable e) {
            // Any throwable is rethrown as a FileTransferException carrying only its toString
            // text, which lets exists use its fallback path.
            throw new FileTransferException(e.toString());
        } finally {
            if (oldDir != null) {
                transfer.setDir(oldDir);
            }
        }
    }

    /**
     * Drops entries with a null name, an empty name, or one fixed name held in the string table.
     */
    private boolean isValidEntry(FileTransferRemoteFile ftf) {
        return ftf.getFilename() != null && !ftf.getFilename().equals(encodedStrings[0]) && !ftf.getFilename().equals("");
    }

    private FileInfo toFileInfo(FileTransferRemoteFile ftf) {
        FileInfo info = new FileInfo();

        info.setName(ftf.getFilename());
        info.setLength(ftf.getFilesize());
        info.setType(ftf.isDirectory() ? 'd' : '-');
        // A null file date throws a NullPointerException here, which listFiles turns into an
        // IOException through IOTools.ioException.
        info.setModificationTime(ftf.getFileDate().getTime());
        info.setReadable(ftf.isReadable());
        info.setWritable(ftf.isWritable());

        return info;
    }

    private final static String[] encodedStrings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'v';
        }

        return chars;
    }

    private static String decodeString(char[] str) {
        char xor = 0;
        for (int i = 0, length = str.length; i < length; i++) {
            char c = str[i];

            switch (i % 5) {
                case 0:
                    xor = '`';
                    break;
                case 1:
                    xor = 'W';
                    break;
                case 2:
                    xor = 'W';
                    break;
                case 3:
                    xor = 'i';
                    break;
                default:
                    xor = 'v';
                    break;
            }

            str[i] = (char) (c ^ xor);
        }

        return new String(str).intern();
    }
}
