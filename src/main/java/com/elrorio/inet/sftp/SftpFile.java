/*
 * Represents one path on an SFTP server and answers JFile queries by sending requests through an
 * SftpClient. Attributes are read lazily: the getters call ensureAttributesInit, which runs
 * initAttributes only while attrs is null. initAttributes tries lstat first and falls back to stat
 * when the server answers with a status. Setters change the cached attrs, write the whole set with
 * setStat and then read it back. A listing opens a handle, reads batches until readdir returns
 * null, closes the handle in a finally block and wraps each name as a child through
 * client.getFile. Queries that these attributes don't carry throw SftpException.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.WildcardFileFilter;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * <code>SftpFile</code> represents a file on the SFTP server.
 */
public class SftpFile implements JFile {
    /**
     * Used both to join a parent path with a child name and to split a path into parent and
     * filename.
     */
    protected static final char PATH_SEPARATOR = '/';

    /**
     * Current directory name
     */
    protected static final String CURRENT_DIR = "";

    /**
     * Parent directory name
     */
    protected static final String PARENT_DIR = decodeString(toScrambledChars(""));

    /**
     * Parent path
     */
    protected SftpFile parent = null;

    /**
     * File path
     */
    protected String path = null;

    /**
     * Cached attributes; null means they have not been read yet, and a child built from a
     * directory listing starts with the attributes the listing returned, so no stat request is
     * needed for it.
     */
    protected SftpFileAttributes attrs = null;
    /**
     * Every server request goes through this client, children are created by it, and getFileSystem
     * returns it.
     */
    protected final SftpClient client;

    /**
     * @param path      pathname
     * @param client    SFTP client
     */
    public SftpFile(String path, SftpClient client) {
        // Both arguments are checked before any field is assigned.
        Assert.notNull(path);
        Assert.notNull(client);

        this.path = path;
        this.client = client;
        // The hook runs after path and client are set, so an override can rely on both; in this
        // class it does nothing.
        initAbsolutePath();
    }

    /**
     * @param parent    parent path
     * @param filename  relative filename
     * @param client    SFTP client
     */
    public SftpFile(SftpFile parent, String filename, SftpClient client) {
        // Delegating with null attributes makes this file read its attributes from the server on
        // first use; unlike the protected constructor, this one also runs the initAbsolutePath
        // hook.
        this(parent, filename, null, client);
        initAbsolutePath();
    }

    protected SftpFile(SftpFile parent, String filename,
            SftpFileAttributes attrs, SftpClient client) {
        Assert.notNull(parent);
        Assert.notNull(filename);
        Assert.notNull(client);

        this.parent = parent;
        // A separator is added only when the parent path lacks a trailing one: parent "/home" with
        // "a" gives "/home/a", while parent "/" with "a" gives "/a" rather than "//a".
        this.path = parent.getPath() +
            (parent.getPath().endsWith(String.valueOf(PATH_SEPARATOR)) ?
                filename : PATH_SEPARATOR + filename);

        // May be null, in which case the first getter fetches the attributes; a non-null value is
        // used until exists or a setter refreshes it.
        this.attrs = attrs;
        this.client = client;
    }

    /** {@inheritDoc} */
    @Override
    public String getFilename() {
        String path = getPath();
        // The filename is the text after the last separator: "/home/a" gives "a", and a path with
        // no separator is returned whole.
        int index = path.lastIndexOf(PATH_SEPARATOR);
        return (index >= 0) ? path.substring(index + 1) : path;
    }

    /** {@inheritDoc} */
    @Override
    public String getPath() {
        return path;
    }

    /** {@inheritDoc} */
    @Override
    public JFile getParentFile() {
        // A parent given at construction is reused as is; otherwise a new file for the path before
        // the last separator is asked from the client, so "/home/a" gives "/home".
        if (parent != null) {
            return parent;
        }

        String path = getPath();
        int index = path.lastIndexOf(PATH_SEPARATOR);
        String parentPath = (index >= 0) ? path.substring(0, index) : path;
        return client.getFile(parentPath);
    }

    /** {@inheritDoc} */
    @Override
    public JFileType getType() throws SftpException {
        // The type is taken from the permission bits, so this triggers an attribute request if
        // none has been made.
        return getPermissions().getType();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDirectory() throws SftpException {
        // getType may run twice, but after the first call both reads use the cached attributes.
        if (getType() == JFileType.DIRECTORY) {
            return true;
        } else if (getType() == JFileType.SYMBOLIC) {
            return !(getFilename().indexOf("") != -1);
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public long getFilesize() throws SftpException {
        ensureAttributesInit();

        return attrs.getSize();
    }

    /** {@inheritDoc} */
    @Override
    public String getOwner() throws SftpException {
        ensureAttributesInit();

        // The owner is the numeric uid rendered as text, not a user name.
        return String.valueOf(attrs.getUid());
    }

    /** {@inheritDoc} */
    @Override
    public void setOwner(String owner) throws SftpException {
        Assert.notNull(owner);
        ensureAttributesInit();

        // A non-numeric owner makes parseInt throw NumberFormatException before any request
        // reaches the server.
        attrs.setUid(Integer.parseInt(owner));
        // The change is written to the server and the attributes are re-read, so later getters see
        // what the server stored.
        setAttributes();
    }

    /** {@inheritDoc} */
    @Override
    public String getGroup() throws SftpException {
        ensureAttributesInit();

        return String.valueOf(attrs.getGid());
    }

    /** {@inheritDoc} */
    @Override
    public void setGroup(String group) throws SftpException {
        Assert.notNull(group);
        ensureAttributesInit();

        // As with the owner, the group must be a numeric gid.
        attrs.setGid(Integer.parseInt(group));
        setAttributes();
    }

    /** {@inheritDoc} */
    @Override
    public JFilePermissions getPermissions() throws SftpException {
        ensureAttributesInit();

        return attrs.getPermissions();
    }

    /** {@inheritDoc} */
    @Override
    public String getPermission() throws SftpException {
        return getPermissions().toString();
    }

    /** {@inheritDoc} */
    @Override
    public void setPermissions(JFilePermissions perms) throws SftpException {
        Assert.notNull(perms);
        ensureAttributesInit();

        // The new permissions replace those in the cached attributes, and the whole set is written
        // by setAttributes.
        attrs.setPermissions(perms);
        setAttributes();
    }

    /** {@inheritDoc} */
    @Override
    public long getAccessTime() throws SftpException {
        ensureAttributesInit();

        // Access time in seconds, as carried by the attributes.
        return attrs.getAtime();
    }

    /** {@inheritDoc} */
    @Override
    public long getAccessTimeNsec() throws SftpException {
        // Nanosecond and creation times are not read from these attributes, so these getters throw
        // instead of returning a value.
        throw new SftpException(decodedStrings[0]);
    }

    /** {@inheritDoc} */
    @Override
    public long getCreationTime() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public long getCreationTimeNsec() throws SftpException {
        throw new SftpException(decodedStrings[0]);
    }

    /** {@inheritDoc} */
    @Override
    public long getModificationTime() throws SftpException {
        ensureAttributesInit();

        return attrs.getMtime();
    }

    /** {@inheritDoc} */
    @Override
    public long getModificationTimeNsec() throws SftpException {
        throw new SftpException(decodedStrings[0]);
    }

    /** {@inheritDoc} */
    @Override
    public Date getDate() throws SftpException {
        // The attribute time is in seconds and Date wants milliseconds: an mtime of 1000 becomes
        // 1,000,000.
        return new Date((long) getModificationTime() * 1000L);
    }

    /** {@inheritDoc} */
    @Override
    public String getTime() throws SftpException {
        // Returns the modification time in milliseconds as a decimal string, not a formatted date.
        return Long.toString(getDate().getTime());
    }

    /** {@inheritDoc} */
    @Override
    public JAcl[] getAcl() throws SftpException {
        // ACLs and the flag queries and setters below have no support here, and each of them
        // throws SftpException with the same message.
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public void setAcl(JAcl[] acl) throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isReadOnly() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSystem() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isHidden() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCaseInsensitive() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isArchive() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public void setArchive(boolean archive) throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEncrypted() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCompressed() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSparse() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAppendOnly() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isImmutable() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public void setImmutable(boolean immutable) throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSync() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public void setSync(boolean sync) throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public boolean exists() throws SftpException {
        try {
            // A RequestException that reaches this point means neither lstat nor stat succeeded;
            // any other SftpException propagates to the caller. Each call re-reads and replaces
            // the cached attributes.
            initAttributes();
            return true;
        } catch (RequestException exception) {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void createNewFile() throws SftpException {
        // Creating a file that already exists does nothing and leaves its contents untouched.
        if (exists()) {
            return;
        }

        try {
            // An empty file is created by opening an output stream on this file and closing it at
            // once.
            JFileOutputStream os = new JFileOutputStream(this);
            os.close();
            initAbsolutePath();
        } catch (IOException exception) {
            // Only the message of the IOException is kept; the IOException is not passed on as the
            // cause.
            throw new SftpException(exception.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void createNewDirectory() throws SftpException {
        if (exists()) {
            return;
        }

        // The directory is created with an empty attribute set, so the server chooses its
        // defaults.
        client.mkdir(path, new SftpFileAttributes());
        initAbsolutePath();
    }

    /** {@inheritDoc} */
    @Override
    public void createNewLink(JFile target) throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public void renameTo(JFile target) throws SftpException {
        // The target is checked for null even though the rename is then refused.
        Assert.notNull(target);

        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public void delete() throws SftpException {
        // Deleting a missing path does nothing.
        if (!exists()) {
            return;
        }

        // Directories need rmdir and other entries need remove; deleteRecursive empties a
        // directory before this point is reached.
        if (isDirectory()) {
            client.rmdir(path);
        } else {
            client.remove(path);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void deleteRecursive() throws SftpException {
        // Depth-first: all children are removed before the directory itself.
        if (!isDirectory()) {
            delete();
        } else {
            // The listing leaves out the current and parent entries, so the recursion never climbs
            // back up the tree.
            JFile[] children = listFiles();

            for (int i = 0; i < children.length; i++) {
                // The cast assumes that the client builds SftpFile children.
                SftpFile child = (SftpFile) children[i];
                if (child.isDirectory()) {
                    child.deleteRecursive();
                } else {
                    child.delete();
                }
            }

            delete();
        }
    }

    /** {@inheritDoc} */
    @Override
    public JFile[] listFiles() throws SftpException {
        return listFiles(new WildcardFileFilter(CURRENT_DIR));
    }

    /** {@inheritDoc}
     * Current and parent directory entries are left out.  */
    @Override
    public JFile[] listFiles(JFileFilter filter) throws SftpException {
        Assert.notNull(filter);

        // The handle must be closed on every path, which the finally block below does.
        byte[] handle = client.opendir(path);
        try {
            SftpName[] names;
            List nameList = new LinkedList();

            // The server returns names in batches, and readdir returning null ends the listing.
            while ((names = client.readdir(handle)) != null) {
                // Batches are appended in the order the server sends them, and that order is kept
                // in the result.
                nameList.addAll(Arrays.asList(names));
             }

            List files = convertToFiles(nameList, filter);
            return (JFile[]) files.toArray(new JFile[files.size()]);
        } finally {
            // Runs even when reading or converting throws, so the server-side handle is always
            // released.
            client.close(handle);
        }
    }

    /** {@inheritDoc} */
    @Override
    public JFile getLinkTarget() throws SftpException {
        throw new SftpException(decodedStrings[1]);
    }

    /** {@inheritDoc} */
    @Override
    public JRandomAccessFile getRandomAccessFile(
            final JFileOpenFlags flags, final JAcl.Mask permissions)
            throws SftpException {

        Assert.notNull(flags);
        Assert.notNull(permissions);

        // Both arguments are checked before a random access file bound to this path is created.
        return new SftpRandomAccessFile(this, flags, permissions);
    }

    /** {@inheritDoc} */
    @Override
    public JFileSystem getFileSystem() {
        // The client serves as the file system for every file it creates.
        return client;
    }

    /**
     * Returns string representation of the file: permissions, owner, group,
     * size and modification date separated by spaces, followed by the filename.
     * If the attributes cannot be read, only the filename is returned.
     *
     * @return string representation of file
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        try {
            buffer
                .append(getPermission())
                .append(' ')
                .append(getOwner())
                .append(' ')
                .append(getGroup())
                .append(' ')
                .append(getFilesize())
                .append(' ');

            // The date pattern and time zone both come from decodedStrings.
            SimpleDateFormat format = new SimpleDateFormat(decodedStrings[2]);
            format.setTimeZone(TimeZone.getTimeZone(decodedStrings[3]));
            buffer.append(format.format(getDate())).append(' ');
        } catch (Exception ignoredException) {
            // Do nothing.

        } finally {
            // Runs whether or not formatting failed, and any fields appended before a failure stay
            // in the buffer ahead of the filename.
            buffer.append(getFilename());
        }

        return buffer.toString();
    }

    /**
     * An overridable hook that the constructors and the create methods call.
     */
    protected void initAbsolutePath() {
        // Does nothing by default.
    }

    /**
     * Ensures that file attributes are read.
     *
     * @throws SftpException On attribute reading error
     */
    protected void ensureAttributesInit() throws SftpException {
        // Once attrs is set it is not fetched again here; only exists and setAttributes replace
        // it.
        if (attrs == null) {
            initAttributes();
        }
    }

    /**
     * Stores file attributes locally.
     *
     * @throws SftpException On attribute reading error
     */
    protected void initAttributes() throws SftpException {
        try {
            // lstat describes a symbolic link itself rather than its target.
            attrs = client.lstat(path);
        } catch (RequestException exception) {
           // The stat fallback is tried only when the failure carries a status response.
           if (exception.getResponse() instanceof SshFxpStatus) {
               attrs = client.stat(path);
           }
        }
    }

    /**
     * Persists attribute changes.
     *
     * @throws SftpException On attribute writing error
     */
    protected void setAttributes() throws SftpException {
        // The whole cached attribute set is sent, then re-read, so attrs reflects what the server
        // kept rather than the local edit.
        client.setStat(path, attrs);

        // Refresh
        initAttributes();
    }

    /**
     * Converts file names to a list of JFile, leaving out the current and
     * parent directory entries, then filters the output
     *
     * @param nameList  list of names
     * @param filter    filter for the files
     * @return file representation of nameList
     */
    protected List convertToFiles(List nameList, JFileFilter filter) {
        // Starts empty; when nothing passes the checks, an empty list is returned.
        List files = new ArrayList();
        for (Iterator iterator = nameList.iterator(); iterator.hasNext();) {
            // The list holds the SftpName entries that readdir returned.
            SftpName sftpName = (SftpName) iterator.next();

            // Have to set the charset
            JFile child = client.getFile(this,
                sftpName.getFileName(client.getCharset()),
                sftpName.getAttrs());

            // The current and parent entries are dropped before the filter is consulted, so the
            // filter only sees real entries.
            if (!child.getFilename().equals(CURRENT_DIR) &&
                !child.getFilename().equals(PARENT_DIR) && filter.accepts(child))
            {
                files.add(child);
            }
        }

        return files;
    }

    /**
     * Helper for decodeString, used to build PARENT_DIR and decodedStrings.
     */
    private static char[] toScrambledChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'T';
        }
        return chars;
    }

    private static String decodeString(char[] message) {
        for (int i = 0, length = message.length; i < length; i++) {
            // Each character is XORed with the key entry picked by its index modulo the key
            // length, changing the array in place before it is turned into an interned string.
            message[i] ^= (new int[] {21, 56, 117, 17, 84})[i % 5];
        }

        return new String(message).intern();
    }

    /**
     * Entries 0 and 1 are the messages thrown by the unsupported methods, and entries 2 and 3 are
     * the date pattern and time zone used by toString.
     */
    private static final String[] decodedStrings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
    };
}
