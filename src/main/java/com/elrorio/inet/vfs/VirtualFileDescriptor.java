/*
 * Abstract base for descriptors of a virtual file system path, holding its access permissions and
 * three flags. Subclasses fix the handler type H and implement accept to dispatch to it. The full
 * constructor stores the path as given after a null check, while setPath stores the result of
 * PathTools.resolvePath against an empty path instead. The copy constructor goes through the full
 * constructor, so it shares the source's AccessPermissions object and requires both path and
 * permissions to be set.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public abstract class VirtualFileDescriptor<H> {
    /**
     * Protected so subclasses can read and write these fields directly, without the setters'
     * checks.
     */
    protected String path;
    protected AccessPermissions accessPermissions;
    protected boolean secured;
    protected boolean denied;
    protected boolean indexable;

    protected VirtualFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied,
                                    boolean indexable) {
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(accessPermissions);
        this.accessPermissions = accessPermissions;
        this.secured = secured;
        this.denied = denied;
        this.indexable = indexable;
    }

    /**
     * Leaves path and accessPermissions null for subclasses that fill them later.
     */
    protected VirtualFileDescriptor() {
    }

    protected VirtualFileDescriptor(VirtualFileDescriptor src) {
        this(src.path, src.accessPermissions, src.secured, src.denied, src.indexable);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);

        // Stores what resolvePath returns for the argument against an empty base, so getPath may
        // not return exactly the string passed in.
        this.path = PathTools.resolvePath(PathTools.emptyPath(), path);
    }

    public AccessPermissions getAccessPermissions() {
        return accessPermissions;
    }

    public void setAccessPermissions(AccessPermissions accessPermissions) {
        Assert.notNull(accessPermissions);
        this.accessPermissions = accessPermissions;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public boolean isIndexable() {
        return indexable;
    }

    public void setIndexable(boolean indexable) {
        this.indexable = indexable;
    }

    /**
     * Each subclass decides how to dispatch to the handler; any exception it throws reaches the
     * caller.
     */
    public abstract void accept(H handler)
            throws Exception;

    public String toString() {
        // Quotes the path and prints accessPermissions through its own toString.
        return strings[2] + path + '\'' +
                strings[0] + accessPermissions +
                strings[1] + secured +
                strings[3] + denied +
                strings[4] + indexable + '}';
    }

    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars(""))
        };
    }

    /**
     * Only a one-character input is altered, XORed with 0x0001.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x0001;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then returns the interned
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x000f;
                    break;
                case 1:
                    chars[i] ^= 0x0076;
                    break;
                case 2:
                    chars[i] ^= 0x0063;
                    break;
                case 3:
                    chars[i] ^= 0x0038;
                    break;
                default:
                    chars[i] ^= 0x0001;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
