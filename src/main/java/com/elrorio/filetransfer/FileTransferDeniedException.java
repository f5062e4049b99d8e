package com.elrorio.filetransfer;

/**
 * This exception is thrown to indicate the transfer has been denied.
 */
public class FileTransferDeniedException extends FileTransferException {

    /**
     * Creates a new <code>FileTransferDeniedException</code> instance.
     *
     * @param message the detail message.
     */
    public FileTransferDeniedException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>FileTransferDeniedException</code> instance.
     *
     * @param message   the detail message.
     * @param exception the exception to encapsulate.
     */
    public FileTransferDeniedException(String message, Exception exception) {
        super(message, exception);
    }
}
