package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;

/**
 * Represents an entry of tar archive that describes a file.
 */
public class FileEntry implements Entry<FileEntry.Handler> {

    private final String path;
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    private final long size;
    private final long modificationTime;
    private final InputStream inputStream;    
    private static final String[] encodedStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };
public static int counter;


    /**
     * Creates an entry that describe a file.
     *
     * @param path             a path to file.
     * @param mode             the permission mode of file.
     * @param userId           the user id of the owner of the file.
     * @param userName         the user name of the owner of the file.
     * @param groupId          the group id of the owner of the file.
     * @param groupName        the group name of the owner of the file.
     * @param modificationTime the modification time of the file.
     * @param size             the size of the file.
     * @param inputStream      the input stream which returns the content of the file.
     */
    public FileEntry(String path, int mode, int userId, String userName, int groupId, String groupName, long modificationTime, long size, InputStream inputStream) {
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
        Assert.greaterOrEqual(size, 0L, encodedStrings[9]);
        this.size = size;
        Assert.notNull(inputStream);
        this.inputStream = inputStream;
    }

    /**
     * Returns a path to file.
     *
     * @return a path to file.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the permission mode of file.
     *
     * @return the permission mode of file
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns the user id of the owner of the file.
     *
     * @return the user id of the owner of the file.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Returns the user name of the owner of the file.
     *
     * @return the user name of the owner of the file.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the group id of the owner of the file.
     *
     * @return the group id of the owner of the file.
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * Returns the group name of the owner of the file.
     *
     * @return the group name of the owner of the file.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the modification time of the file.
     *
     * @return the modification time of the file.
     */
    public long getModificationTime() {
        return modificationTime;
    }

    /**
     * Returns the size of the file.
     *
     * @return the size of the file.
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the input stream which returns the content of the file.
     *
     * @return the input stream which returns the content of the file.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Closes the input stream which returns the content of the file,
     */
    public void closeInputStream() {
        IOTools.close(inputStream);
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
     * Returns the string containing all properties, including the input stream.
     */
    @Override
    public String toString() {
        int val = counter;
        String  toStringResult  = new StringBuilder().append(encodedStrings[2]).append(path).append('\'').append(encodedStrings[5]).append(mode).append(encodedStrings[4]).append(userId).append(encodedStrings[6]).append(userName).append('\'').append(encodedStrings[1]).append(groupId).append(encodedStrings[0]).append(groupName).append('\'').append(encodedStrings[8]).append(size).append(encodedStrings[3]).append(modificationTime).append(encodedStrings[7]).append(inputStream).append('}').toString();
        if (val != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return toStringResult;
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();
        if (result.length < 2) {
            result[0] ^= 21;
        }
        return result;
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 60 :
                i % 5 == 1 ? 99 :
                    i % 5 == 2 ? 64 :
                        i % 5 == 3 ? 16 : 21;
        }
        return new String(chars).intern();
    }


    /**
     * The interface of file entry handler.
     */
    public static interface Handler extends Visitable.VisitorBase {
        void handle(FileEntry entry) throws Visitable.VisitorException;
    }
}
