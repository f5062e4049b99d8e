package com.elrorio.filetransfer;

/**
 * Fired when a command has been sent to the remote host.
 */
public class FileTransferCommandEvent extends FileTransferEvent {

    private final String command;

    /**
     * The command text is stored exactly as given, with no null check.
     */
    public FileTransferCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // Null is skipped so that a null entry in the listener list is ignored instead of failing.
        if (listener != null) {
            listener.commandSent(this);
        }
    }
}
