/*
 * Holds ten independent yes/no permissions for file and directory operations on the virtual file
 * system. An instance starts fully open through the no-argument constructor, takes explicit
 * values, or copies another instance, and each flag can be changed afterwards through its setter.
 * toString joins the flags into one line, placing entries of a static labels table before and
 * between the values and ending with a brace. The class keeps no other state and does not check
 * the flags against one another.
 */
package com.elrorio.inet.vfs;

import java.io.Serializable;

/**
 * Describes user's permissions to perform various operations on the virtual file system.
 */
public class AccessPermissions implements Serializable {

    /**
     * Shows if file downloading is allowed for a user.
     */
    private boolean fileDownloadingAllowed;

    /**
     * Shows if file uploading is allowed for a user.
     */
    private boolean fileUploadingAllowed;

    /**
     * Shows if file deletion is allowed for a user.
     */
    private boolean fileDeletionAllowed;

    /**
     * Shows if file appending is allowed for a user.
     */
    private boolean fileAppendingAllowed;

    /**
     * Shows if file listing is allowed for a user.
     */
    private boolean fileListingAllowed;

    /**
     * Shows if file renaming is allowed for a user.
     */
    private boolean fileRenamingAllowed;

    /**
     * Shows if directories listing is allowed for a user.
     */
    private boolean directoriesListingAllowed;

    /**
     * Shows if directory making is allowed for a user.
     */
    private boolean directoryMakingAllowed;

    /**
     * Shows if directory deletion is allowed for a user.
     */
    private boolean directoryDeletionAllowed;

    /**
     * Shows if subdirectories browsing is allowed for a user.
     */
    private boolean subdirectoriesBrowsingAllowed;

    /**
     * Ten text pieces built once when the class loads. toString uses each index exactly once, in
     * the order 3, 0, 8, 9, 7, 4, 1, 6, 5, 2, so reordering this array changes the output.
     */
    private static final String[] labels = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Arguments map one to one onto the fields in declaration order. With ten booleans in a row,
     * swapped arguments still compile, so callers must match the positions with care.
     */
    public AccessPermissions(boolean fileDownloadingAllowed, boolean fileUploadingAllowed,
                             boolean fileDeletionAllowed, boolean fileAppendingAllowed,
                             boolean fileListingAllowed, boolean fileRenamingAllowed,
                             boolean directoriesListingAllowed, boolean directoryMakingAllowed,
                             boolean directoryDeletionAllowed, boolean subdirectoriesBrowsingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
        this.fileUploadingAllowed = fileUploadingAllowed;
        this.fileDeletionAllowed = fileDeletionAllowed;
        this.fileAppendingAllowed = fileAppendingAllowed;
        this.fileListingAllowed = fileListingAllowed;
        this.fileRenamingAllowed = fileRenamingAllowed;
        this.directoriesListingAllowed = directoriesListingAllowed;
        this.directoryMakingAllowed = directoryMakingAllowed;
        this.directoryDeletionAllowed = directoryDeletionAllowed;
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    /**
     * Every operation is allowed by default; callers restrict access by switching flags off
     * afterwards.
     */
    public AccessPermissions() {
        this.fileDownloadingAllowed = true;
        this.fileUploadingAllowed = true;
        this.fileDeletionAllowed = true;
        this.fileAppendingAllowed = true;
        this.fileListingAllowed = true;
        this.fileRenamingAllowed = true;
        this.directoriesListingAllowed = true;
        this.directoryMakingAllowed = true;
        this.directoryDeletionAllowed = true;
        this.subdirectoriesBrowsingAllowed = true;
    }

    /**
     * Copies all ten flags into a new instance, so later setter calls on either object leave the
     * other unchanged. A null argument throws NullPointerException on the first field access.
     */
    public AccessPermissions(AccessPermissions accessPermissions) {
        this(accessPermissions.fileDownloadingAllowed, accessPermissions.fileUploadingAllowed,
                accessPermissions.fileDeletionAllowed, accessPermissions.fileAppendingAllowed,
                accessPermissions.fileListingAllowed, accessPermissions.fileRenamingAllowed,
                accessPermissions.directoriesListingAllowed, accessPermissions.directoryMakingAllowed,
                accessPermissions.directoryDeletionAllowed, accessPermissions.subdirectoriesBrowsingAllowed);
    }

    public boolean isFileDownloadingAllowed() {
        return this.fileDownloadingAllowed;
    }

    /**
     * Setters change this instance in place; if a change must stay local, copy a shared instance
     * first with the copy constructor.
     */
    public void setFileDownloadingAllowed(boolean fileDownloadingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
    }

    public boolean isFileUploadingAllowed() {
        return this.fileUploadingAllowed;
    }

    public void setFileUploadingAllowed(boolean fileUploadingAllowed) {
        this.fileUploadingAllowed = fileUploadingAllowed;
    }

    public boolean isFileDeletionAllowed() {
        return this.fileDeletionAllowed;
    }

    public void setFileDeletionAllowed(boolean fileDeletionAllowed) {
        this.fileDeletionAllowed = fileDeletionAllowed;
    }

    public boolean isFileAppendingAllowed() {
        return this.fileAppendingAllowed;
    }

    public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
        this.fileAppendingAllowed = fileAppendingAllowed;
    }

    public boolean isFileListingAllowed() {
        return this.fileListingAllowed;
    }

    public void setFileListingAllowed(boolean fileListingAllowed) {
        this.fileListingAllowed = fileListingAllowed;
    }

    public boolean isFileRenamingAllowed() {
        return this.fileRenamingAllowed;
    }

    public void setFileRenamingAllowed(boolean fileRenamingAllowed) {
        this.fileRenamingAllowed = fileRenamingAllowed;
    }

    public boolean isDirectoriesListingAllowed() {
        return this.directoriesListingAllowed;
    }

    public void setDirectoriesListingAllowed(boolean directoriesListingAllowed) {
        this.directoriesListingAllowed = directoriesListingAllowed;
    }

    public boolean isDirectoryMakingAllowed() {
        return this.directoryMakingAllowed;
    }

    public void setDirectoryMakingAllowed(boolean directoryMakingAllowed) {
        this.directoryMakingAllowed = directoryMakingAllowed;
    }

    public boolean isDirectoryDeletionAllowed() {
        return this.directoryDeletionAllowed;
    }

    public void setDirectoryDeletionAllowed(boolean directoryDeletionAllowed) {
        this.directoryDeletionAllowed = directoryDeletionAllowed;
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return this.subdirectoriesBrowsingAllowed;
    }

    public void setSubdirectoriesBrowsingAllowed(boolean subdirectoriesBrowsingAllowed) {
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    /**
     * Trace with all flags true: labels[3], "true", labels[0], "true", labels[8], and so on
     * through labels[2] and the last "true", then the closing brace.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append(labels[3]);

        b.append(fileDownloadingAllowed);
        b.append(labels[0]);

        b.append(fileUploadingAllowed);
        b.append(labels[8]);

        b.append(fileDeletionAllowed);
        b.append(labels[9]);

        b.append(fileAppendingAllowed);
        b.append(labels[7]);

        b.append(fileListingAllowed);
        b.append(labels[4]);

        b.append(fileRenamingAllowed);
        b.append(labels[1]);

        b.append(directoriesListingAllowed);
        b.append(labels[6]);

        b.append(directoryMakingAllowed);
        b.append(labels[5]);

        b.append(directoryDeletionAllowed);
        b.append(labels[2]);

        b.append(subdirectoriesBrowsingAllowed);

        // Only the closing brace is a literal; every other piece of text comes from labels.
        b.append('}');

        return b.toString();
    }

    /**
     * When the input is shorter than two chars, its first char is XORed with 0x2a, the same value
     * as the decode key for remainder 4.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, so index 6 uses the
     * remainder-1 key 46. The result is then interned, so equal labels share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
