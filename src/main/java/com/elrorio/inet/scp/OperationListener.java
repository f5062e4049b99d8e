package com.elrorio.inet.scp;

import java.io.File;

/** Follows the local side of an SCP operation. */
public interface OperationListener {

    void onTransferStarted(File file);

    /**
     * Bytes sent so far against the file's full length.
     */
    void onTransferProgress(File file, long transferredBytes, long length);

    void onTransferCompleted(File file, long length);

    void onDirectoryCreated(File directory);
}
