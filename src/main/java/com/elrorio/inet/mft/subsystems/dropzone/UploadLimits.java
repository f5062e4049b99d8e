/*
 * Holds optional upload limits and throws LimitExceededException when a value reaches one of them;
 * a null limit disables its check.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.vfs.VirtualFile;

public class UploadLimits {
    private final Integer maxFileCount;
    private final Integer maxFolderFiles;
    private final Long maxFileSize;
    private final Long maxTotalSize;

    public UploadLimits(Integer maxFileCount, Integer maxFolderFiles, Long maxFileSize, Long maxTotalSize) {
        this.maxFileCount = maxFileCount;
        this.maxFolderFiles = maxFolderFiles;
        this.maxFileSize = maxFileSize;
        this.maxTotalSize = maxTotalSize;
    }

    /**
     * The upload permission is checked before the file count, so a refused target fails even when
     * no count limit is set.
     */
    public void checkUpload(VirtualFile targetFile, int fileCount) throws LimitExceededException {
        if (!targetFile.getAccessPermissions().isFileUploadingAllowed()) {
            throw new LimitExceededException();
        }
        checkFileCount(fileCount);
    }

    public void checkFileCount(int count) throws LimitExceededException {
        // Comparisons use >=, so reaching a limit already fails: with maxFileCount 5, a count of 4
        // passes and 5 throws. The size and total checks behave the same way.
        if (maxFileCount != null && count >= maxFileCount) {
            throw new LimitExceededException();
        }
    }

    public void checkFileSize(long size) throws LimitExceededException {
        if (maxFileSize != null && size >= maxFileSize) {
            throw new LimitExceededException();
        }
    }

    public void checkTotalSize(long totalSize) throws LimitExceededException {
        if (maxTotalSize != null && totalSize >= maxTotalSize) {
            throw new LimitExceededException();
        }
    }

    public Long getMaxFileSize() {
        return maxFileSize;
    }

    public Long getMaxTotalSize() {
        return maxTotalSize;
    }
}
