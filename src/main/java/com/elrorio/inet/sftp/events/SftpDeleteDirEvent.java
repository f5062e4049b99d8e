package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when a remote directory is deleted. */
public class SftpDeleteDirEvent extends SftpEvent {

    private final String directory;

    public SftpDeleteDirEvent(Sftp sftp, String directory, String remotePath) {
        super(sftp);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Routes the event to deleteDir, so listeners need no instanceof tests.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.deleteDir(this);
    }
}
