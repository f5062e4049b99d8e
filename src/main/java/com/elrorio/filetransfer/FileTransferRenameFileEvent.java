/*
 * Reports a rename with the old name, the new name and the reported path, and dispatches itself to
 * a listener's renameFile method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file has been renamed.
 */
public class FileTransferRenameFileEvent extends FileTransferEvent {

    private final String oldFile;
    private final String newFile;
    /**
     * FtpEventBridge fills this from the FTP client event's getPath; oldFile and newFile are the
     * client's old and new names, stored as given.
     */
    private final String currentDir;

    public FileTransferRenameFileEvent(Object source, String oldFile, String newFile, String currentDir) {
        super(source);
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.currentDir = currentDir;
    }

    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.renameFile(this);
        }
    }
}
