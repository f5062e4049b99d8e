/*
 * Orders VirtualFileEntry values for sorting, first by descriptor path, then by ten permission
 * flags in a fixed sequence, then by root path. For each flag, an entry with the permission
 * granted sorts before one without it. For root paths, a null sorts before a non-null and two
 * nulls count as equal. compare therefore returns 0 only when the path, all ten flags and the root
 * path match.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.AccessPermissions;

import java.util.Comparator;

public class AccessPermissionsComparator implements Comparator<VirtualFileEntry> {
    public int compare(VirtualFileEntry entry1, VirtualFileEntry entry2) {
        // String.compareTo orders by UTF-16 code unit, so "/a" comes before "/b". A nonzero result
        // ends the comparison without reading any permissions. Both descriptors and their paths
        // must be non-null.
        int pathComparison = entry1.descriptor.getPath().compareTo(entry2.descriptor.getPath());
        return pathComparison != 0 ? pathComparison : compareAccess(entry1, entry2);
    }

    /**
     * The flags are checked in a fixed priority, directory deletion first and file listing last,
     * and the first difference decides. Reordering these blocks changes how equal-path entries
     * sort.
     */
    private int compareAccess(VirtualFileEntry entry1, VirtualFileEntry entry2) {
        AccessPermissions firstPermissions = entry1.descriptor.getAccessPermissions();
        AccessPermissions secondPermissions = entry2.descriptor.getAccessPermissions();

        int comparedResult;
        comparedResult = compareFlags(firstPermissions.isDirectoryDeletionAllowed(), secondPermissions.isDirectoryDeletionAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isFileDeletionAllowed(), secondPermissions.isFileDeletionAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isFileRenamingAllowed(), secondPermissions.isFileRenamingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isFileAppendingAllowed(), secondPermissions.isFileAppendingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isFileUploadingAllowed(), secondPermissions.isFileUploadingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isFileDownloadingAllowed(), secondPermissions.isFileDownloadingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isDirectoryMakingAllowed(), secondPermissions.isDirectoryMakingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isSubdirectoriesBrowsingAllowed(), secondPermissions.isSubdirectoriesBrowsingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isDirectoriesListingAllowed(), secondPermissions.isDirectoriesListingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        comparedResult = compareFlags(firstPermissions.isFileListingAllowed(), secondPermissions.isFileListingAllowed());
        if (comparedResult != 0) {
            return comparedResult;
        }

        // A missing root path sorts first: null against "/x" gives -1, and "/x" against null gives
        // 1. Two nulls or two non-nulls give 0 and fall through.
        comparedResult = entry1.rootPath == null && entry2.rootPath != null ? -1 :
                entry1.rootPath != null && entry2.rootPath == null ? 1 : 0;
        if (comparedResult != 0) {
            return comparedResult;
        }

        // Both root paths are missing
        if (entry1.rootPath == null) {
            return 0;
        }

        // Reached only when both root paths are non-null, so compareTo cannot be called on null
        // here.
        return entry1.rootPath.compareTo(entry2.rootPath);
    }

    /**
     * Returns -1 when only the first flag is true, 1 when only the second is, and 0 when they
     * match. For example, (true, false) gives -1, so the granted side sorts earlier.
     */
    private int compareFlags(boolean isFirstTrue, boolean isSecondTrue) {
        return isFirstTrue && !isSecondTrue ? -1 : !isFirstTrue && isSecondTrue ? 1 : 0;
    }
}
