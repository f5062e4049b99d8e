package com.elrorio.filetransfer;

/**
 * Fired when a response has been read from the remote host.
 */
public class FileTransferResponseEvent extends FileTransferEvent {

    private final String response;

    /**
     * The response text is stored as read, with no null check.
     */
    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored, so a null list entry cannot stop the event.
        if (listener != null) {
            listener.responseReceived(this);
        }
    }
}
