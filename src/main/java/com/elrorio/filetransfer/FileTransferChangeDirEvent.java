/*
 * Holds the remote working directory reported after a change and hands itself to a listener's
 * changeDir method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the remote working directory has changed.
 */
public class FileTransferChangeDirEvent extends FileTransferEvent {

    private final String directory;

    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is skipped instead of causing a NullPointerException.
        if (listener != null) {
            listener.changeDir(this);
        }
    }
}
