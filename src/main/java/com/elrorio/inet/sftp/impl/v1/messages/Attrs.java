/*
 * Holds the SFTP file attributes of a message. The six standard values live in one map under keys
 * built at class load, and extensions live in a second map keyed by byte arrays. Both constructors
 * fill the maps through putOrRemove, so a null argument means the attribute is absent and its
 * getter returns null. The FileInfo constructor derives values from a file description, and
 * toString prints each attribute after a label from the strings table.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Attrs {
    private static final String KEY_SIZE;
    private static final String KEY_UID;
    private static final String KEY_GID;
    private static final String KEY_PERMISSIONS;
    private static final String KEY_ATIME;
    private static final String KEY_MTIME;
    /**
     * Values are Long for size, atime and mtime and Integer for uid, gid and permissions, matching
     * the casts in the getters.
     */
    private final Map attributes = new HashMap();
    /**
     * A HashMap with byte[] keys compares keys by array identity. getExtension therefore finds a
     * value only when given the same array instance that getExtensions returns, not an equal copy.
     */
    private final Map extensions = new HashMap();

    public Attrs(Long size, Integer uid, Integer gid, Integer permissions, Long atime, Long mtime, Map extensions) {

        putOrRemove(KEY_SIZE, size, attributes);
        putOrRemove(KEY_UID, uid, attributes);
        putOrRemove(KEY_GID, gid, attributes);
        putOrRemove(KEY_PERMISSIONS, permissions, attributes);
        putOrRemove(KEY_ATIME, atime, attributes);
        putOrRemove(KEY_MTIME, mtime, attributes);

        // A null extensions map is allowed and leaves no extensions. Its keys and values must be
        // byte arrays, or the casts below throw ClassCastException.
        if (extensions != null) {
            for (Iterator iterator = extensions.keySet().iterator(); iterator.hasNext(); ) {
                byte[] key = (byte[]) iterator.next();
                putOrRemove(key, (byte[]) extensions.get(key), this.extensions);
            }
        }
    }

    public Attrs(FileInfo info) {
        // Entries of type 'd' get no size, and uid and gid stay absent. Atime and mtime both come
        // from the modification time divided by 1000 to turn milliseconds into seconds; for
        // example 1234567 ms becomes 1234 s, dropping the remainder.
        this(info.getType() != 'd' ? new Long(info.getLength()) : null, null, null, new Integer(info.getPermissions().toInteger()), new Long(info.getModificationTime() / 1000), new Long(info.getModificationTime() / 1000), null);
    }

    public Long getSize() {
        return (Long) attributes.get(KEY_SIZE);
    }

    public Integer getUid() {
        return (Integer) attributes.get(KEY_UID);
    }

    public Integer getGid() {
        return (Integer) attributes.get(KEY_GID);
    }

    public Integer getPermissions() {
        return (Integer) attributes.get(KEY_PERMISSIONS);
    }

    public Long getAtime() {
        return (Long) attributes.get(KEY_ATIME);
    }

    public Long getMtime() {
        return (Long) attributes.get(KEY_MTIME);
    }

    public Set getExtensions() {
        return extensions.keySet();
    }

    public byte[] getExtension(byte[] key) {
        return (byte[]) extensions.get(key);
    }

    @Override
    public String toString() {

        // A null attribute is appended as the text null.
        StringBuffer b = new StringBuffer(512);

        b.append(strings[4]).append(getSize());
        b.append(strings[3]).append(getUid());
        b.append(strings[2]).append(getGid());
        b.append(strings[0]).append(getPermissions());
        b.append(strings[5]).append(getAtime());
        b.append(strings[1]).append(getMtime());

        return b.toString();
    }

    /**
     * A null value removes the key instead of storing null. Since only this method puts into the
     * maps, a present key always has a non-null value. In the constructor the maps start empty, so
     * this just skips nulls.
     */
    private void putOrRemove(Object key, Object value, Map map) {
        Assert.notNull(key);

        if (value != null) {
            map.put(key, value);
        } else {
            map.remove(key);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 95);
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index modulo 5, then
     * interns the result so equal labels share one String instance.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 31);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 110);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 127);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 84);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 95);
                    break;
            }
        }
        return (new String(chars)).intern();
    }

    static {
        // Runs once at class load and builds the map keys and the toString labels before any
        // instance exists. The strings field is declared below but assigned here.
        String[] values = new String[6];
        KEY_UID = xorToString(toXorChars(""));
        KEY_PERMISSIONS = xorToString(toXorChars(""));
        KEY_SIZE = xorToString(toXorChars(""));
        KEY_ATIME = xorToString(toXorChars(""));
        KEY_GID = xorToString(toXorChars(""));
        KEY_MTIME = xorToString(toXorChars(""));
        values[0] = xorToString(toXorChars(""));
        values[1] = xorToString(toXorChars(""));
        values[2] = xorToString(toXorChars(""));
        values[3] = xorToString(toXorChars(""));
        values[4] = xorToString(toXorChars(""));
        values[5] = xorToString(toXorChars(""));
        strings = values;
    }
    private static final String[] strings;

}
