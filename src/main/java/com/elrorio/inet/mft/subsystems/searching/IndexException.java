/*
 * A failure of index storage that carries the exception which caused it.
 */
package com.elrorio.inet.mft.subsystems.searching;

public class IndexException extends Exception {

    public IndexException(Throwable cause) {
        super(cause);
    }
}
