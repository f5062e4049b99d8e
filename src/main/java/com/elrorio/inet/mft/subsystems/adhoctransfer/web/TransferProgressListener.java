/*
 * Watches one file download for a session and reports to AdHocTransferService. On each progress
 * event it checks the download byte quota against the transfer's total size. On completion it
 * records the download as completed or failed, along with the transferId, the file and the bytes
 * moved.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.subsystems.adhoctransfer.TransferRestrictedException;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

class TransferProgressListener implements TransferListener {
    private final AdHocTransferService transfer;
    private final FileSession session;
    private final String transferId;
    private final VirtualFile file;

    TransferProgressListener(AdHocTransferService transfer, FileSession session, String transferId, VirtualFile file) {
        Assert.notNull(transfer);
        this.transfer = transfer;
        Assert.notNull(session);
        this.session = session;
        // The transferId must be a valid string, while the other arguments only need to be
        // non-null.
        Assert.isValidString(transferId);
        this.transferId = transferId;
        Assert.notNull(file);
        this.file = file;
    }

    @Override
    public void dataTransferred(Transfer transfer, long transfered, long total) throws TransferException {
        try {
            // The total size is checked, not the bytes so far, so the same amount is checked on
            // every progress event.
            this.transfer.checkDownloadBytesQuota(session, total);
        } catch (TransferRestrictedException e) {
            // A quota restriction is rethrown as the TransferException type that this callback is
            // allowed to throw.
            throw new TransferException();
        }
    }

    @Override
    public void transferCompleted(Transfer transfer, long bytesTransferred, Throwable throwable) {
        // A null throwable means the download succeeded; any throwable leads to downloadFailed
        // with the bytes moved so far.
        boolean done = throwable == null;
        if (done) {
            this.transfer.downloadCompleted(session, transferId, file, bytesTransferred);
            if (!AdviceQuery.abortLoops) {
                return;
            }
        }
        this.transfer.downloadFailed(session, transferId, file, bytesTransferred);
    }

}
