package com.elrorio.inet.vfs;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.util.Assert;

import java.util.Collections;

/**
 * VirtualLocalFileDescriptor is a descriptor for a Virtual Local File.<p>
 *
 *
 * @see VirtualFileDescriptor
 */
public class VirtualLocalFileDescriptor extends VirtualFileDescriptor<LocalFileDescriptorHandler> {

    private String realPath;
    private boolean createIfNotExists;
    private PgpEncryption pgpEncryption;
    private DataLossPrevention dataLossPrevention;

    /**
     * Constructs an instance of VirtualLocalFileDescriptor with the supplied parameters.
     * @param path a String designating the file's virtual path.
     * @param accessPermissions  the access permissions associated with this file.
     * @param secured if true then this resource is served only through a secured protocol.
     * @param denied if true then access to this resource is denied for everyone for all supported protocols.
     * @param indexable if true, then this file can be included in results of indexing operations.
     * @param realPath a String designating the file's actual path on the server's file system.
     * @param createIfNotExists a boolean value indicating whether or not to create a file if it does not currently exist.
     * @param pgpEncryption PGP encryption settings.
     * @param dataLossPrevention data loss prevention settings.
     */
    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied, boolean indexable, String realPath, boolean createIfNotExists, PgpEncryption pgpEncryption, DataLossPrevention dataLossPrevention) {
        super(path, accessPermissions, secured, denied, indexable);
        Assert.notNull(realPath);
        this.realPath = realPath;
        this.createIfNotExists = createIfNotExists;
        Assert.notNull(pgpEncryption);
        this.pgpEncryption = pgpEncryption;
        Assert.notNull(dataLossPrevention);
        this.dataLossPrevention = dataLossPrevention;
    }

    /**
     * Constructs an instance of VirtualLocalFileDescriptor with the supplied parameters.
     * @param path a String designating the file's virtual path.
     * @param accessPermissions  the access permissions associated with this file.
     * @param secured if true then this resource is served only through a secured protocol.
     * @param denied if true then access to this resource is denied for everyone for all supported protocols.
     * @param indexable if true, then this file can be included in results of indexing operations.
     * @param realPath a String designating the file's actual path on the server's file system.
     * @param createIfNotExists a boolean value indicating whether or not to create a file if it does not currently exist.
     */
    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied, boolean indexable, String realPath, boolean createIfNotExists) {
        this(path, accessPermissions, secured, denied, indexable, realPath, createIfNotExists, new PgpEncryption(new PgpFileKeyProvider(), false), new DataLossPrevention(Collections.emptyList(), false));
    }

    /**
     * Constructs an instance of VirtualLocalFileDescriptor with the supplied parameters.
     * @param path a String designating the file's virtual path.
     * @param accessPermissions  the access permissions associated with this file.
     * @param realPath a String designating the file's actual path on the server's file system.
     * @param createIfNotExists a boolean value indicating whether or not to create a file if it does not currently exist.
     * @param pgpEncryption PGP encryption settings.
     */
    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, String realPath, boolean createIfNotExists, PgpEncryption pgpEncryption) {
        this(path, accessPermissions, false, false, true, realPath, createIfNotExists, pgpEncryption, new DataLossPrevention(Collections.emptyList(), false));
    }

    /**
     * Constructs an instance of VirtualLocalFileDescriptor with the supplied parameters.
     * @param path a String designating the file's virtual path.
     * @param accessPermissions  the access permissions associated with this file.
     * @param realPath a String designating the file's actual path on the server's file system.
     * @param createIfNotExists a boolean value indicating whether or not to create a file if it does not currently exist.
     */
    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, String realPath, boolean createIfNotExists) {
        this(path, accessPermissions, false, false, true, realPath, createIfNotExists, new PgpEncryption(new PgpFileKeyProvider(), false), new DataLossPrevention(Collections.emptyList(), false));
    }

    /**
     * Constructs an empty instance of VirtualLocalFileDescriptor.
     */
    public VirtualLocalFileDescriptor() {
        createIfNotExists = true;
        pgpEncryption = new PgpEncryption(new PgpFileKeyProvider(), false);
        dataLossPrevention = new DataLossPrevention(Collections.emptyList(), false);
    }

    /**
     * Constructs an instance of a VirtualLocalFileDescriptor that is a copy of the supplied file descriptor.
     * @param descriptor the descriptor to copy.
     */
    public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor descriptor) {
        this(descriptor.getPath(), descriptor.getAccessPermissions(), descriptor.isSecured(),
                descriptor.isDenied(), descriptor.isIndexable(), descriptor.realPath, descriptor.createIfNotExists, descriptor.pgpEncryption, descriptor.dataLossPrevention);
    }

    /**
     * Accepts a visitor object that needs to take some action on a virtual file.
     *
     * @param handler handler of the virtual file.
     * @throws Exception if the operation being performed on this file fails for any reason.
     */
    @Override
    public void accept(LocalFileDescriptorHandler handler) throws Exception {
        handler.visitLocalDescriptor(this);
    }

    /**
     * Creates a copy of this descriptor.
     * @return new VirtualLocalFileDescriptor that is a copy of this descriptor.
     */
    public VirtualLocalFileDescriptor copy() {
        return new VirtualLocalFileDescriptor(this);
    }

    /**
     * @return name and path of file as it exists on OS file system.
     */
    public String getRealPath() {
        return realPath;
    }

    /**
     * @param realPath sets path of file as it exists on OS file system.
     */
    public void setRealPath(String realPath) {
        Assert.notNull(realPath);
        this.realPath = realPath;
    }

    /**
     * Returns the path of this virtual file. This is equivalent to calling {@link #getPath}.
     *
     * @return path of this virtual file.
     */
    public String getName() {
        return getPath();
    }

    /**
     * Returns the createIfNotExists property of this descriptor.
     * @return the createIfNotExists property of this descriptor.
     */
    public boolean getCreateIfNotExists() {
        return createIfNotExists;
    }

    /**
     * Sets the the createIfNotExists property of this descriptor.
     * @param createIfNotExists the createIfNotExists property to set.
     */
    public void setCreateIfNotExists(boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }

    /**
     * @return object that defines PGP encryption of uploaded file.
     */
    public PgpEncryption getPgpEncryption() {
        return pgpEncryption;
    }

    /**
     * @param pgpEncryption sets an object that defines PGP encryption of uploaded file.
     */
    public void setPgpEncryption(PgpEncryption pgpEncryption) {
        Assert.notNull(pgpEncryption);
        this.pgpEncryption = pgpEncryption;
    }

    /**
     * @return DataLossPrevention configuration.
     */
    public DataLossPrevention getDataLossPrevention() {
        return dataLossPrevention;
    }

    /**
     * @param dataLossPrevention sets DataLossPrevention configuration.
     */
    public void setDataLossPrevention(DataLossPrevention dataLossPrevention) {
        Assert.notNull(dataLossPrevention);
        this.dataLossPrevention = dataLossPrevention;
    }

    /**
     * @param o object to test for equality/
     * @return true if this object is equal to the supplied object; false otherwise.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VirtualLocalFileDescriptor that = (VirtualLocalFileDescriptor) o;

        if (!path.equals(that.path)) {
            return false;
        }
        if (!realPath.equals(that.realPath)) {
            return false;
        }

        return true;
    }

    /**
     * @return hash code for this file descriptor.
     */
    public int hashCode() {
        int result = path.hashCode();
        result = 31 * result + realPath.hashCode();
        return result;
    }

    /**
     * @return a string representation of this descriptor.
     */
    @Override
    public String toString() {
        return encodedStrings[3] + realPath + '\'' +
                encodedStrings[1] + createIfNotExists +
                encodedStrings[0] + pgpEncryption +
                encodedStrings[2] + dataLossPrevention + '}';
    }

    // EncStrings

    private static final String[] encodedStrings = {
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars(""))
    };

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 93;
        }
        return chars;
    }

    private static String unscrambleString(char[] data) {
        char[] chars = data;
        for (int i = 0, n = data.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 84; break;
                case 1: chars[i] ^= 40; break;
                case 2: chars[i] ^= 58; break;
                case 3: chars[i] ^= 119; break;
                default: chars[i] ^= 93;
            }
        }
        return new String(chars).intern();
    }

}
