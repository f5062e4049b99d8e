package com.elrorio.filetransfer;

import java.util.Comparator;

/**
 * Base of the comparators that sort a remote file listing ({@link FileTransferRemoteFile}
 * objects), ascending unless told otherwise.
 */
public abstract class FileTransferRemoteComparator implements Comparator {

    /**
     * Defaults to true; subclasses read it directly when comparing.
     */
    protected boolean isAscendent = true;

    /**
     * A change applies only to sorts done after it.
     */
    public void setAscendent(boolean ascendent) {
        this.isAscendent = ascendent;
    }
}
