package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when the remote working directory changes. */
public class SftpChangeDirEvent extends SftpEvent {

    private final String directory;

    public SftpChangeDirEvent(Sftp sftp, String directory) {
        super(sftp);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Routes the event to changeDir, so listeners need no instanceof tests.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.changeDir(this);
    }
}
