/*
 * Describes one deleted remote file and the reported path, and dispatches itself to a listener's
 * deleteFile method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file has been deleted.
 */
public class FileTransferDeleteFileEvent extends FileTransferEvent {

    private final String file;
    /**
     * FtpEventBridge takes this from the FTP client event's getPath; no check or normalising
     * happens here.
     */
    private final String currentDir;

    public FileTransferDeleteFileEvent(Object source, String file, String currentDir) {
        super(source);
        this.file = file;
        this.currentDir = currentDir;
    }

    public String getFile() {
        return file;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.deleteFile(this);
        }
    }
}
