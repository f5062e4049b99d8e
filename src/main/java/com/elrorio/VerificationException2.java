package com.elrorio;

import java.io.IOException;

/**
 * Thrown when a file's checksum or signature doesn't match its content.
 */
public class VerificationException2 extends IOException {

    /**
     * An IOException, so reads that fail verification surface as I/O errors.
     */
    public VerificationException2(String message) {
        super(message);
    }
}
