/*
 * Converts an AccessPermissions object to and from a ten-character string with one position per
 * permission flag. The order is file download, upload, append, delete, rename, list files, then
 * directory create, delete, list and subdirectory browse. Each position holds its flag letter when
 * the permission is allowed and '-' when it is not. format writes the positions and parse reads
 * them back, so the two methods must keep the same order.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.AccessPermissions;

public class AccessPermissionsCodec {

    private static final char DOWNLOAD = 'R';
    private static final char UPLOAD = 'W';
    private static final char APPEND = 'A';
    private static final char DELETE = 'D';
    private static final char RENAME = 'R';
    private static final char LIST_FILES = 'L';
    private static final char CREATE_DIR = 'C';
    private static final char DELETE_DIR = 'D';
    private static final char LIST_DIRS = 'L';
    private static final char BROWSE_SUBDIRS = 'B';
    private static final char NONE = '-';

    /**
     * Builds the string position by position; for example, a permission set that allows only
     * uploading and subdirectory browsing gives "-W-------B".
     */
    public String format(AccessPermissions permissions) {
        StringBuilder builder = new StringBuilder();
        builder.append(permissions.isFileDownloadingAllowed() ? DOWNLOAD : NONE);
        builder.append(permissions.isFileUploadingAllowed() ? UPLOAD : NONE);
        builder.append(permissions.isFileAppendingAllowed() ? APPEND : NONE);
        builder.append(permissions.isFileDeletionAllowed() ? DELETE : NONE);
        builder.append(permissions.isFileRenamingAllowed() ? RENAME : NONE);
        builder.append(permissions.isFileListingAllowed() ? LIST_FILES : NONE);
        builder.append(permissions.isDirectoryMakingAllowed() ? CREATE_DIR : NONE);
        builder.append(permissions.isDirectoryDeletionAllowed() ? DELETE_DIR : NONE);
        builder.append(permissions.isDirectoriesListingAllowed() ? LIST_DIRS : NONE);
        builder.append(permissions.isSubdirectoriesBrowsingAllowed() ? BROWSE_SUBDIRS : NONE);
        return builder.toString();
    }

    /**
     * Upper-cases the input first, so lower-case letters are accepted, and any character other
     * than the expected letter, '-' included, clears that flag. The input needs at least ten
     * characters or charAt throws StringIndexOutOfBoundsException, and anything after the tenth is
     * ignored. A null input throws NullPointerException at toUpperCase.
     */
    public AccessPermissions parse(String permissions) {
        String upperCase = permissions.toUpperCase();
        AccessPermissions codec = new AccessPermissions();
        codec.setFileDownloadingAllowed(upperCase.charAt(0) == DOWNLOAD);
        codec.setFileUploadingAllowed(upperCase.charAt(1) == UPLOAD);
        codec.setFileAppendingAllowed(upperCase.charAt(2) == APPEND);
        codec.setFileDeletionAllowed(upperCase.charAt(3) == DELETE);
        codec.setFileRenamingAllowed(upperCase.charAt(4) == RENAME);
        codec.setFileListingAllowed(upperCase.charAt(5) == LIST_FILES);
        codec.setDirectoryMakingAllowed(upperCase.charAt(6) == CREATE_DIR);
        codec.setDirectoryDeletionAllowed(upperCase.charAt(7) == DELETE_DIR);
        codec.setDirectoriesListingAllowed(upperCase.charAt(8) == LIST_DIRS);
        codec.setSubdirectoriesBrowsingAllowed(upperCase.charAt(9) == BROWSE_SUBDIRS);
        return codec;
    }
}
