package com.elrorio.inet.vfs;

/**
 * A file is a folder where a plain file is expected, or the other way round.
 */
public class FileTypeException extends VfsOperationException {

    /**
     * A VfsOperationException, like invalid paths and invalid arguments.
     */
    public FileTypeException() {
    }

    public FileTypeException(String message) {
        super(message);
    }
}
