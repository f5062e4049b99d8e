/*
 * Holds a read-only copy of one permission set for the web layer. valueOf copies ten flags from an
 * AccessPermissions object into a new instance and stores the text the codec formats for that set,
 * and toString returns that text. The flags are set only inside valueOf; the constructor leaves
 * them false. Because the values are copied, later changes to the source permissions do not show
 * here. valueOf also raises a counter on ViewHelper by one when event invocation tracking is
 * switched on.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsCodec;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

@SuppressObfuscation
public class AccessPermissionsVO {

    /**
     * Fixed once in the constructor and returned unchanged by toString, so the display text comes
     * from the codec, not from the ten flags below.
     */
    private final String displayString;

    /**
     * The flags keep Java's default of false unless valueOf assigns them, because the constructor
     * sets only the display string.
     */
    private boolean fileDownloadingAllowed;
    private boolean fileUploadingAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileRenamingAllowed;
    private boolean fileListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean directoriesListingAllowed;
    private boolean subDirectoriesBrowsingAllowed;

    public static AccessPermissionsVO valueOf(AccessPermissions permissions) {
        // The counter is read before the copy is built and written back one higher only when
        // tracking is on; with tracking off, ViewHelper.invocationCount is not written.
        int invocationCount = ViewHelper.invocationCount;
        // The codec's output becomes the display string, so it must pass the constructor's
        // Assert.isValidString check before any flag is copied; permissions is dereferenced on
        // every following line, so it must not be null.
        AccessPermissionsVO permissionsVO = new AccessPermissionsVO(new AccessPermissionsCodec().format(permissions));
        permissionsVO.fileDownloadingAllowed = permissions.isFileDownloadingAllowed();
        permissionsVO.fileUploadingAllowed = permissions.isFileUploadingAllowed();
        permissionsVO.fileAppendingAllowed = permissions.isFileAppendingAllowed();
        permissionsVO.fileDeletionAllowed = permissions.isFileDeletionAllowed();
        permissionsVO.fileRenamingAllowed = permissions.isFileRenamingAllowed();
        permissionsVO.fileListingAllowed = permissions.isFileListingAllowed();
        permissionsVO.directoryMakingAllowed = permissions.isDirectoryMakingAllowed();
        permissionsVO.directoryDeletionAllowed = permissions.isDirectoryDeletionAllowed();
        permissionsVO.directoriesListingAllowed = permissions.isDirectoriesListingAllowed();
        permissionsVO.subDirectoriesBrowsingAllowed = permissions.isSubdirectoriesBrowsingAllowed();
        if (AbstractEvent.trackInvocations) {
            invocationCount++;
            ViewHelper.invocationCount = invocationCount;
        }
        return permissionsVO;
    }

    AccessPermissionsVO(String displayString) {
        // The check runs before the field is assigned, so the instance never stores a display
        // string that has not been through it.
        Assert.isValidString(displayString);
        this.displayString = displayString;
    }

    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    public boolean isFileRenamingAllowed() {
        return fileRenamingAllowed;
    }

    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    public boolean isSubDirectoriesBrowsingAllowed() {
        return subDirectoriesBrowsingAllowed;
    }

    /**
     * Gives the codec-formatted summary rather than a list of flags, so two instances with equal
     * flags print alike only if the codec formats their sources alike.
     */
    @Override
    public String toString() {
        return displayString;
    }

}
