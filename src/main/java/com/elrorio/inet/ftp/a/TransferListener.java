package com.elrorio.inet.ftp.a;

/**
 * Follows the progress of a {@link Transfer}.
 */
public interface TransferListener {

    /**
     * Called after each block; throws to stop the transfer.
     */
    void dataTransferred(Transfer transfer, long bytes, long total) throws TransferException;

    void transferCompleted(Transfer transfer, long total, Throwable error);
}
