/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.elrorio.inet.mft.subsystems;

public class DataFileException extends Exception {

    public DataFileException(Throwable cause) {
        super(cause);
    }
}
