package com.elrorio;

import java.io.IOException;

/**
 * Thrown when files can't be packed into or unpacked from an archive.
 */
public class ArchiveException extends IOException {

    /**
     * Keeps the cause, so the failing I/O error stays reachable through getCause.
     */
    public ArchiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
