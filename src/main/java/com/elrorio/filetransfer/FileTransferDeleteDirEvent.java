/*
 * Carries the name of a deleted remote directory plus the reported path, and routes itself to a
 * listener's deleteDir method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote directory has been deleted.
 */
public class FileTransferDeleteDirEvent extends FileTransferEvent {

    private final String directory;
    /**
     * Filled by FtpEventBridge from the client event's getPath; it is stored as given and may be
     * null.
     */
    private final String currentDir;

    public FileTransferDeleteDirEvent(Object source, String directory, String currentDir) {
        super(source);
        this.directory = directory;
        this.currentDir = currentDir;
    }

    public String getDirectory() {
        return directory;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.deleteDir(this);
        }
    }
}
