package com.elrorio.inet.mft.subsystems.docviewer;

/**
 * The converter of the document viewer failed on a document.
 */
public class ConvertionException extends Exception {

    /**
     * Carries only a message, with no cause.
     */
    public ConvertionException(String message) {
        super(message);
    }
}
