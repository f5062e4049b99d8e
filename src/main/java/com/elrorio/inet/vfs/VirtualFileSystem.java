/*
 * View of a virtual tree: its roots, a current directory changed by changeDirectory, and
 * path-based lookup and listing. Bad paths are reported with VirtualFileLookupException and
 * listing failures with VirtualFileIoException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.util.Collection;

public interface VirtualFileSystem {

    VirtualFile[] getRoots();

    VirtualFile getRoot();

    void changeDirectory(String path) throws VirtualFileLookupException;

    Collection<FileInfo> listFiles(String path) throws VirtualFileLookupException, VirtualFileIoException;

    Collection<FileInfo> listFiles(String path, FileInfo.Filter filter) throws VirtualFileLookupException, VirtualFileIoException;

    VirtualFile getFile(String path) throws VirtualFileLookupException;
}
