/*
 * Immutable record of one finished upload, holding the file name, remote and local paths, size and
 * a time value exactly as passed in.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when an upload completes. */
public class SftpUploadEvent extends SftpEvent {

    private final String filename;
    private final String remotePath;
    private final String localPath;
    private final long filesize;
    private final long time;

    public SftpUploadEvent(Sftp sftp, String filename, String remotePath, String localPath, long filesize, long time) {
        super(sftp);
        this.filename = filename;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.filesize = filesize;
        this.time = time;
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

    public long getFilesize() {
        return filesize;
    }

    public long getTime() {
        return time;
    }

    /**
     * The event chooses SftpListener.upload itself, so code delivering events can call
     * acceptListener on any SftpEvent without checking its type.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.upload(this);
    }
}
