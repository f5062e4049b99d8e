package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * An event of a {@link FileTransfer}; it passes itself to the matching method of a
 * {@link FileTransferListener}.
 */
public abstract class FileTransferEvent extends EventObject {

    /**
     * EventObject rejects a null source with IllegalArgumentException, so every event needs a
     * source.
     */
    public FileTransferEvent(Object source) {
        super(source);
    }

    /**
     * Implementations must accept null and do nothing.
     */
    public abstract void accept(FileTransferListener listener);
}
