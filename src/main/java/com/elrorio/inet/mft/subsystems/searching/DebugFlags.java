package com.elrorio.inet.mft.subsystems.searching;

/**
 * Failure to read the text of a document.
 */
public class DebugFlags extends Exception {

    /**
     * The parser's own failure is kept as the cause.
     */
    public DebugFlags(Throwable cause) {
        super(cause);
    }
}
