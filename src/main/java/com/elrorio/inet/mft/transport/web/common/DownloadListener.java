/*
 * Follows one file download for a FileSystemProvider. While data moves, it checks the running byte
 * count against the session's download quota and aborts the transfer if the check throws. On
 * completion it keeps the byte total and the error, then records the download as either successful
 * or failed. All three constructor arguments must be non-null. The getters return 0 and null until
 * transferCompleted has run.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

public class DownloadListener implements TransferListener {

    private final FileSystemProvider operationService;
    private final FileSession context;
    private final VirtualFile file;
    private long totalBytes;
    private Throwable error;

    public DownloadListener(FileSystemProvider operationService, FileSession context, VirtualFile file) {
        Assert.notNull(operationService);
        this.operationService = operationService;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(file);
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public void dataTransferred(Transfer transfer, long bytesRead, long total) throws TransferException {
        try {
            operationService.checkDownloadBytesQuota(context, total);
        } catch (Exception e) {
            throw new TransferException();
        }
    }

    @Override
    public void transferCompleted(Transfer transfer, long totalBytesTransferred, Throwable error) {
        this.totalBytes = totalBytesTransferred;
        this.error = error;
        if (error == null) {
            operationService.recordDownload(context, file, totalBytesTransferred);
        } else {
            operationService.recordDownloadFailed(context, file, totalBytesTransferred);
        }
    }
}
