package com.elrorio.inet.ssh.util.keyreader;

/** Signals that key data is not in the expected format or cannot be decrypted. */
public class FormatException extends Exception {

    public FormatException(String message) {
        // The message is the only detail carried; no cause is attached.
        super(message);
    }
}
