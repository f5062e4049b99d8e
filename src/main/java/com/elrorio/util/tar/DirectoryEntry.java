package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;

/**
 * Represents an entry of tar archive that describes a directory.
 */
public class DirectoryEntry implements Entry<DirectoryEntry.Handler> {

    private final String path;
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    private final long modificationTime;    
    private static final String[] encodedStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };


    /**
     * Creates an entry that describes a directory.
     *
     * @param path             a path to directory.
     * @param mode             the permission mode of directory file.
     * @param userId           the user id of the owner of the directory file.
     * @param userName         the user name of the owner of the directory file.
     * @param groupId          the group id of the owner of the directory file.
     * @param groupName        the group name of the owner of the directory file.
     * @param modificationTime the modification time of the directory file.
     */
    public DirectoryEntry(String path, int mode, int userId, String userName, int groupId, String groupName, long modificationTime) {
        Assert.isValidString(path);
        this.path = path;
        this.mode = mode;
        this.userId = userId;
        Assert.notNull(userName);
        this.userName = userName;
        this.groupId = groupId;
        Assert.notNull(groupName);
        this.groupName = groupName;
        this.modificationTime = modificationTime;
    }

    /**
     * Returns a path to directory.
     *
     * @return a path to directory.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the permission mode of directory file.
     *
     * @return the permission mode of directory file.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns the user id of the owner of the directory file.
     *
     * @return the user id of the owner of the directory file.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Returns the user name of the owner of the directory file.
     *
     * @return the user name of the owner of the directory file.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the group id of the owner of the directory file.
     *
     * @return the group id of the owner of the directory file.
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * Returns the group name of the owner of the directory file.
     *
     * @return the group name of the owner of the directory file.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the modification time of the directory file.
     *
     * @return the modification time of the directory file.
     */
    public long getModificationTime() {
        return modificationTime;
    }

    /**
     * Accepts the handler by passing this entry to it.
     *
     * @param handler the handler of the entry.
     * @throws Visitable.VisitorException in the case of exception.
     */
    public Object accept(Handler handler) throws Visitable.VisitorException {
        handler.handle(this);
        return null;
    }

    /**
     * Returns the string containing all properties.
     */
    @Override
    public String toString() {
        int val = FileEntry.counter;
        String  res = new StringBuilder().append(encodedStrings[6]).append(path).append('\'').append(encodedStrings[1]).append(mode).append(encodedStrings[3]).append(userId).append(encodedStrings[2]).append(userName).append('\'').append(encodedStrings[4]).append(groupId).append(encodedStrings[0]).append(groupName).append('\'').append(encodedStrings[5]).append(modificationTime).append('}').toString();
         if (AbstractEvent.flipped) {
            val++;
            FileEntry.counter = val;
        }
        return res;
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();
        if (result.length < 2) {
            result[0] ^= 115;
        }
        return result;
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 83 :
                i % 5 == 1 ? 73 :
                    i % 5 == 2 ? 96 :
                        i % 5 == 3 ? 69 : 115;
        }
        return new String(chars).intern();
    }


    /**
     * The interface of directory entry handler.
     */
    public static interface Handler extends Visitable.VisitorBase {
        void handle(DirectoryEntry entry) throws Visitable.VisitorException;
    }
}
