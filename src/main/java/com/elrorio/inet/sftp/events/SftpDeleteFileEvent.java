package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when a remote file is deleted. */
public class SftpDeleteFileEvent extends SftpEvent {

    private final String file;

    public SftpDeleteFileEvent(Sftp sftp, String file, String remotePath) {
        super(sftp);
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    /**
     * Routes the event to deleteFile, so listeners need no instanceof tests.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.deleteFile(this);
    }
}
