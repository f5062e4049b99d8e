package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when a remote file is renamed. */
public class SftpRenameFileEvent extends SftpEvent {

    private final String oldFile;
    private final String newFile;

    /**
     * oldFile and newFile are kept as given, old name first.
     */
    public SftpRenameFileEvent(Sftp sftp, String oldFile, String newFile, String remotePath) {
        super(sftp);
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }

    /**
     * Routes the event to renameFile.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.renameFile(this);
    }
}
