/*
 * Describes one file, local or remote, and lets callers read and change its attributes, move it
 * within its tree and open its contents. The contents are reached through getRandomAccessFile,
 * which takes open flags and an access mask; the stream classes in this package build those and
 * then set the file pointer. The filters match on getFilename, and getFileSystem leads back to a
 * JFileSystem, which makes files from paths.
 */
package com.elrorio.inet.file;

import java.io.IOException;
import java.util.Date;

/**
 * A file of a file system, local or remote: its attributes, its contents and the operations on it.
 */
public interface JFile {

    String getFilename();

    String getPath();

    JFile getParentFile();

    /**
     * From here on the getters and setters throw IOException, since they may need to reach the
     * file itself; the name, path, parent and file system getters above do not.
     */
    JFileType getType() throws IOException;

    boolean isDirectory() throws IOException;

    long getFilesize() throws IOException;

    String getOwner() throws IOException;

    void setOwner(String owner) throws IOException;

    String getGroup() throws IOException;

    void setGroup(String group) throws IOException;

    JFilePermissions getPermissions() throws IOException;

    String getPermission() throws IOException;

    void setPermissions(JFilePermissions perms) throws IOException;

    long getAccessTime() throws IOException;

    long getAccessTimeNsec() throws IOException;

    long getCreationTime() throws IOException;

    long getCreationTimeNsec() throws IOException;

    long getModificationTime() throws IOException;

    long getModificationTimeNsec() throws IOException;

    Date getDate() throws IOException;

    String getTime() throws IOException;

    JAcl[] getAcl() throws IOException;

    void setAcl(JAcl[] acl) throws IOException;

    boolean isReadOnly() throws IOException;

    boolean isSystem() throws IOException;

    boolean isHidden() throws IOException;

    boolean isCaseInsensitive() throws IOException;

    boolean isArchive() throws IOException;

    void setArchive(boolean archive) throws IOException;

    boolean isEncrypted() throws IOException;

    boolean isCompressed() throws IOException;

    boolean isSparse() throws IOException;

    boolean isAppendOnly() throws IOException;

    boolean isImmutable() throws IOException;

    void setImmutable(boolean immutable) throws IOException;

    boolean isSync() throws IOException;

    void setSync(boolean sync) throws IOException;

    boolean exists() throws IOException;

    void createNewFile() throws IOException;

    void createNewDirectory() throws IOException;

    void createNewLink(JFile target) throws IOException;

    void renameTo(JFile target) throws IOException;

    void delete() throws IOException;

    void deleteRecursive() throws IOException;

    JFile[] listFiles() throws IOException;

    /**
     * The filters in this package test a regular expression or a '*'/'?' wildcard against
     * getFilename.
     */
    JFile[] listFiles(JFileFilter filter) throws IOException;

    JFile getLinkTarget() throws IOException;

    /**
     * JFileInputStream asks for read-data access with open-existing flags; JFileOutputStream asks
     * for write-data access with open-or-create, truncating only when it starts at offset 0.
     */
    JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask permissions) throws IOException;

    JFileSystem getFileSystem();
}
