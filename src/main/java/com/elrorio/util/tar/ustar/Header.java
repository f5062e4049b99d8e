/*
 * Holds the fields of one ustar-style tar header as an immutable value. The constructor takes
 * every field in header order, passes each string field through Assert.notNull and stores them all
 * in final fields, which the getters return unchanged. equals compares every field, numbers first.
 * toString renders each field after a label from the static strings table, which is filled at
 * class load by running each stored literal through toXorChars and decryptString. Nothing here
 * parses, validates or writes raw header bytes.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;

public class Header {

    /**
     * Entry name, kept separate from prefix; nothing in this class joins the two into one path.
     */
    private final String name;
    private final int mode;
    private final int userId;
    private final int groupId;
    private final long size;
    private final long modificationTime;
    /**
     * Stored as given; nothing here recomputes it or checks it against the other fields.
     */
    private final long checksum;
    /**
     * Entry type flag, kept as a single char and compared by exact value in equals.
     */
    private final char type;
    private final String linkName;

    /**
     * Magic and version strings are kept verbatim, so two headers that differ only in these are
     * unequal.
     */
    private final String magic;
    private final String version;

    private final String userName;
    private final String groupName;
    /**
     * Device numbers are stored as plain ints with no range check.
     */
    private final int deviceMajorNumber;
    private final int deviceMinorNumber;

    private final String prefix;
    /**
     * Labels for toString; the indices used there do not follow field order, so each index and its
     * label must stay paired when either changes.
     */
    private static final String[] strings = {decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    /**
     * Arguments follow the order of the fields, and several share a type, so swapping two ints or
     * two strings at a call site still compiles.
     */
    public Header(String name, int mode, int userId, int groupId, long size, long modificationTime,
                  long checksum, char type, String linkName, String magic, String version, String userName,
                  String groupName, int deviceMajorNumber, int deviceMinorNumber, String prefix) {
        super();

        // Only the seven string fields are checked; the numeric and char fields accept any value,
        // including negative ones.
        Assert.notNull(name);
        this.name = name;
        this.mode = mode;
        this.userId = userId;
        this.groupId = groupId;
        this.size = size;
        this.modificationTime = modificationTime;
        this.checksum = checksum;
        this.type = type;

        Assert.notNull(linkName);
        this.linkName = linkName;

        Assert.notNull(magic);
        this.magic = magic;

        Assert.notNull(version);
        this.version = version;

        Assert.notNull(userName);
        this.userName = userName;

        Assert.notNull(groupName);
        this.groupName = groupName;

        this.deviceMajorNumber = deviceMajorNumber;
        this.deviceMinorNumber = deviceMinorNumber;

        Assert.notNull(prefix);
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public int getUserId() {
        return userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getSize() {
        return size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getChecksum() {
        return checksum;
    }

    public char getType() {
        return type;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getMagic() {
        return magic;
    }

    public String getVersion() {
        return version;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getDeviceMajorNumber() {
        return deviceMajorNumber;
    }

    public int getDeviceMinorNumber() {
        return deviceMinorNumber;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain Header.
     * Primitive fields are compared before the strings, and the string fields are dereferenced
     * directly, relying on the constructor's Assert.notNull checks.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Header header = (Header) o;

        if (checksum != header.checksum) return false;
        if (deviceMajorNumber != header.deviceMajorNumber) return false;
        if (deviceMinorNumber != header.deviceMinorNumber) return false;
        if (groupId != header.groupId) return false;
        if (mode != header.mode) return false;
        if (modificationTime != header.modificationTime) return false;
        if (size != header.size) return false;
        if (type != header.type) return false;
        if (userId != header.userId) return false;
        if (!groupName.equals(header.groupName)) return false;
        if (!linkName.equals(header.linkName)) return false;
        if (!magic.equals(header.magic)) return false;
        if (!name.equals(header.name)) return false;
        if (!prefix.equals(header.prefix)) return false;
        if (!userName.equals(header.userName)) return false;
        if (!version.equals(header.version)) return false;

        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // String values are wrapped in single quotes, numbers and the type char are not, and a
        // closing brace ends the text.
        sb.append(strings[2]).append(name).append('\'');
        sb.append(strings[13]).append(mode);
        sb.append(strings[9]).append(userId);
        sb.append(strings[4]).append(groupId);
        sb.append(strings[0]).append(size);
        sb.append(strings[3]).append(modificationTime);
        sb.append(strings[7]).append(checksum);
        sb.append(strings[14]).append(type);
        sb.append(strings[6]).append(linkName).append('\'');
        sb.append(strings[8]).append(magic).append('\'');
        sb.append(strings[15]).append(version).append('\'');
        sb.append(strings[11]).append(userName).append('\'');
        sb.append(strings[12]).append(groupName).append('\'');
        sb.append(strings[5]).append(deviceMajorNumber);
        sb.append(strings[1]).append(deviceMinorNumber);
        sb.append(strings[10]).append(prefix).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * For input shorter than two chars, flips the first char with a fixed mask before
     * decryptString runs.
     */
    private static char[] toXorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x47;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, then interns the result so
     * that equal labels share one instance.
     */
    private static String decryptString(char[] chars) {
        char[] decrypted = chars;

        int len = chars.length;
        for (int i = 0; i < len; i++) {
            decrypted[i] = (char) (decrypted[i] ^ decryptKey(i));
        }

        return new String(decrypted).intern();
    }

    /**
     * Five key values repeat along the string, one per index modulo 5.
     */
    private static int decryptKey(int idx) {
        switch (idx % 5) {
            case 0:
                return 39;
            case 1:
                return 48;
            case 2:
                return 77;
            case 3:
                return 4;
            default:
                return 71;
        }
    }
}
