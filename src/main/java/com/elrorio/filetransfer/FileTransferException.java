package com.elrorio.filetransfer;

/**
 * This exception is thrown to indicate a remote file transfer error.
 */
public class FileTransferException extends Exception {

    /**
     * Wraps an exception with a FileTransferException. If the exception is
     * already a FileTransferException, it is simply cast to one, otherwise a
     * new one is created and a the message and exception is stored.
     *
     * @param exception the exception to wrap.
     * @return the exception if a <code>FileTransferException</code> or a new
     * <code>FileTransferException</code>.
     */
    public static FileTransferException wrap(Throwable exception) {
        return exception instanceof FileTransferException
                ? (FileTransferException) exception
                : exception.getMessage() != null
                ? new FileTransferException(exception.getMessage(), exception)
                : new FileTransferException(exception);
    }

    /**
     * Creates a new <code>FileTransferException</code> instance.
     *
     * @param message the detail message.
     */
    public FileTransferException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>FileTransferException</code> instance.
     *
     * @param message   the detail message.
     * @param exception the exception to encapsulate.
     */
    public FileTransferException(String message, Throwable exception) {
        super(message, exception);
    }

    /**
     * Creates a new <code>FileTransferException</code> instance.
     *
     * @param exception the exception to encapsulate.
     */
    public FileTransferException(Throwable exception) {
        super(exception);
    }

    /**
     * Gets the encapsulated exception.
     *
     * @return the encapsulated exception.
     */
    public Throwable getException() {
        return getCause();
    }
}
