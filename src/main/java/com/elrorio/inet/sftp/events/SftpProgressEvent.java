/*
 * Immutable snapshot of one transfer's progress: file name, remote and local paths, an int mode
 * and three byte counters. Nothing checks the counters against each other, so a listener gets them
 * exactly as the sender computed them.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when a transfer makes progress. */
public class SftpProgressEvent extends SftpEvent {

    private final String filename;
    private final String remotePath;
    private final String localPath;
    private final int mode;
    private final long transferredBytes;
    private final long readBytes;
    private final long totalBytes;

    /**
     * No argument is checked for null or range.
     */
    public SftpProgressEvent(Sftp sftp, String filename, String remotePath, String localPath, int mode, long transferredBytes, long readBytes, long totalBytes) {
        super(sftp);
        this.filename = filename;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.mode = mode;
        this.transferredBytes = transferredBytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    public String getFilename() {
        return filename;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMode() {
        return mode;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Routes this event to SftpListener.progress, so callers can hold it as a plain SftpEvent.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.progress(this);
    }
}
