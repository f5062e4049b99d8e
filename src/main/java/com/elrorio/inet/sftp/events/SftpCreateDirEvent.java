package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when a remote directory is created. */
public class SftpCreateDirEvent extends SftpEvent {

    private final String directory;

    public SftpCreateDirEvent(Sftp sftp, String directory, String remotePath) {
        super(sftp);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Routes the event to createDir, so listeners need no instanceof tests.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.createDir(this);
    }
}
