/*
 * Virtual file backed by a local java.io.File: baseDir holds the real location and the inherited
 * path holds the virtual one. resolve and createTemporaryFile build new descriptors that carry
 * over the permissions, flags, PGP and data-loss settings, so derived files follow the same rules.
 * Metadata and streams go straight to baseDir. delete and createDirectories check
 * AccessPermissions first and throw SecurityException before touching the file system. Equality
 * uses the virtual path only.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.io.FileInputStream;
import com.elrorio.util.io.FileOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class VirtualLocalFile extends AbstractVirtualFile<DescriptorVisitor> {

    /**
     * Despite its name, this is the file's own real location rather than a containing directory,
     * and it never changes after construction.
     */
    private final File baseDir;
    private final PgpEncryption pgpEncryption;
    private final DataLossPrevention dataLossPrevention;

    public VirtualLocalFile(VirtualLocalFileDescriptor descriptor) {
        super(descriptor);
        this.baseDir = new File(descriptor.getRealPath());
        this.pgpEncryption = descriptor.getPgpEncryption();
        this.dataLossPrevention = descriptor.getDataLossPrevention();
    }

    /**
     * Double dispatch: the visitor's visitDescriptor receives this file.
     */
    public Object accept(DescriptorVisitor visitor) throws Visitable.VisitorException {
        return visitor.visitDescriptor(this);
    }

    public VirtualFile resolve(String subPath) {
        // Returns this when the path resolves to itself, so no new object is built.
        String newPath = PathTools.resolvePath(path, subPath);
        if (path.equals(newPath)) {
            return this;
        }
        // The part of the new path beyond this file's path is mapped under baseDir, with virtual
        // separators turned into platform ones. For example, a file at P that resolves "a" to P
        // plus separator plus "a" maps to baseDir/a.
        String relativePath = newPath.substring(path.length());
        String resolvedPath = new File(baseDir, relativePath.replace(PathTools.separator(), File.separator)).getAbsolutePath();
        // The child gets a new AccessPermissions built from this file's permissions, plus the same
        // flags and settings.
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(newPath, new AccessPermissions(permissions),
                secured, denied, indexable, resolvedPath, true, pgpEncryption, dataLossPrevention);
        return new VirtualLocalFile(descriptor);
    }

    public boolean isDirectory() {
        // These getters read baseDir live, so they reflect changes made outside this object.
        return baseDir.isDirectory();
    }

    public boolean exists() {
        return baseDir.exists();
    }

    public long getLength() {
        return baseDir.length();
    }

    public long getLastModified() {
        return baseDir.lastModified();
    }

    public void setLastModified(long millis) throws IOException {
        if (!baseDir.setLastModified(millis)) {
            // File.setLastModified reports failure only by returning false, which is turned into
            // an IOException here.
            throw new IOException(labels[0]);
        }
    }

    public VirtualFile createTemporaryFile(String prefix) throws IOException {
        // File.createTempFile rejects prefixes shorter than three characters, so short ones get
        // padding appended; a null prefix throws NullPointerException here.
        if (prefix.length() < 3) {
            prefix += tempPadding;
        }
        // An empty suffix adds no extension. The file is created inside baseDir, which therefore
        // must be an existing directory.
        File tempFile = File.createTempFile(prefix, "", baseDir);
        // The virtual path is built by plain concatenation with the separator, so it matches the
        // name chosen on disk.
        String tempFilePath = path + PathTools.separator() + tempFile.getName();
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(tempFilePath, new AccessPermissions(permissions),
                secured, denied, indexable, tempFile.getAbsolutePath(), false, pgpEncryption, dataLossPrevention);
        return new VirtualLocalFile(descriptor);
    }

    public void delete(boolean force) throws IOException {
        final boolean dir = isDirectory();
        // The kind is decided once and then the matching permission is checked. SecurityException
        // is unchecked, so callers that declare only IOException still see it.
        if ((dir && !permissions.isDirectoryDeletionAllowed()) || (!dir && !permissions.isFileDeletionAllowed())) {
            throw new SecurityException();
        }
        // The force flag goes unchanged to FileTools.delete, and a false result becomes an
        // IOException.
        if (!FileTools.delete(baseDir, force)) {
            throw new IOException(labels[4]);
        }
    }

    public void createDirectories() throws IOException {
        // An existing directory returns at once without a permission check, so repeat calls are
        // harmless; an existing plain file is an error.
        if (exists()) {
            if (!baseDir.isDirectory()) {
                throw new IOException(labels[5]);
            }
            return;
        }
        // Permission is checked only when something would be created.
        if (!permissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }
        // mkdirs also creates missing parents and returns false if the directory cannot be made.
        if (!baseDir.mkdirs()) {
            throw new IOException(labels[6]);
        }
    }

    public void renameTo(VirtualFile newFile) throws IOException {
        // Requires an exact class match, so subclasses of VirtualLocalFile are refused along with
        // other VirtualFile kinds.
        if (!VirtualLocalFile.class.equals(newFile.getClass())) {
            throw new IOException(labels[3]);
        }
        // The target location comes from the other file's real path, not from its virtual one.
        final File file = new File(((VirtualLocalFile) newFile).getRealPath());
        if (!baseDir.exists()) {
            throw new IOException(labels[2]);
        }
        // File.renameTo is platform-dependent and gives only a boolean. Afterwards this object
        // still points at the old location, because baseDir is final.
        if (!baseDir.renameTo(file)) {
            throw new IOException(labels[1]);
        }
    }

    public FileInfo[] listFiles() throws IOException {
        return listFiles(new FileInfo.NullFilter());
    }

    public FileInfo[] listFiles(FileInfo.Filter filter) throws IOException {
        // File.listFiles returns null when baseDir is not a directory or an I/O error occurs; that
        // case is reported as an IOException with no message.
        File[] files = baseDir.listFiles();
        if (files == null) {
            throw new IOException();
        }
        List<FileInfo> result = CollectionTools.newLinkedList();
        // Entries keep the order File.listFiles gives, which the platform does not guarantee.
        for (File file : files) {
            FileInfo fileInfo = FileInfo.forFile(file);
            if (filter.accepts(fileInfo)) {
                result.add(fileInfo);
            }
        }
        return result.toArray(new FileInfo[result.size()]);
    }

    public InputStream openInputStream(long skipBytes) throws IOException {
        // The offset goes to the project's own FileInputStream rather than java.io's, together
        // with the file.
        return new FileInputStream(baseDir, skipBytes);
    }

    public OutputStream openOutputStream(long skipBytes) throws IOException {
        return new FileOutputStream(baseDir, skipBytes);
    }

    public FileInfo getFileInfo() {
        final boolean isDir = isDirectory();
        // 'd' and '-' are the type chars that ListingPermissionFilter tests, so listing filters
        // work on these entries.
        return new FileInfo(getName(), isDir ? 'd' : '-', isDir ? 3 : 1,
                getLength(), "", "", getLastModified(),
                baseDir.canRead(), baseDir.canWrite(), true, pgpEncryption.isEnabled());
    }

    public String getRealPath() {
        return baseDir.getAbsolutePath();
    }

    public PgpEncryption getPgpEncryption() {
        return pgpEncryption;
    }

    public DataLossPrevention getDataLossPrevention() {
        return dataLossPrevention;
    }

    /**
     * Two files are equal when their virtual paths match, even if their real locations differ.
     * hashCode uses the same path, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VirtualLocalFile that = (VirtualLocalFile) o;
        return path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /**
     * Used by createTemporaryFile to lengthen short prefixes.
     */
    private static final String tempPadding = decodeXor(toXorChars(""));

    /**
     * Messages for the IOExceptions thrown by setLastModified, renameTo, delete and
     * createDirectories, looked up by index.
     */
    private static final String[] labels = new String[]{
            decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
