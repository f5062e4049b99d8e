/*
 * Contract for a node in the virtual tree that carries both identity (virtual path and access
 * flags) and storage operations, and can be visited by a visitor of type V. resolve turns a
 * relative path into another VirtualFile, and streams, listings and changes then go through that
 * object.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Visitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface VirtualFile<V extends Visitable.VisitorBase> extends Visitable<V> {

    String getName();

    String getPath();

    AccessPermissions getAccessPermissions();

    boolean isSecured();

    boolean isDenied();

    boolean isIndexable();

    /**
     * No checked exception is declared, so a resolution failure cannot be reported as an
     * IOException.
     */
    VirtualFile resolve(String path);

    boolean isDirectory();

    boolean exists();

    long getLength();

    long getLastModified();

    void setLastModified(long millis) throws IOException;

    FileInfo[] listFiles() throws IOException;

    FileInfo[] listFiles(FileInfo.Filter filter) throws IOException;

    InputStream openInputStream(long offset) throws IOException;

    OutputStream openOutputStream(long start) throws IOException;

    VirtualFile createTemporaryFile(String prefix) throws IOException;

    void createDirectories() throws IOException;

    /**
     * VirtualLocalFile forwards this flag unchanged to FileTools.delete as its force argument.
     */
    void delete(boolean b) throws IOException;

    void renameTo(VirtualFile virtualFile) throws IOException;

    FileInfo getFileInfo();

    /**
     * @return true when virtual file is in sub-tree or is the same
     */
    boolean contains(VirtualFile virtualFile);

    /**
     * @return true when virtual file is in sub-tree or is the same
     */
    boolean containsPath(String fullPath);

}
