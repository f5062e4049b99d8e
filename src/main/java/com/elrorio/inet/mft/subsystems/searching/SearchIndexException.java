/*
 * The failure type of every SearchIndex operation, wrapping the exception that caused it.
 */
package com.elrorio.inet.mft.subsystems.searching;

public class SearchIndexException extends IndexException {

    public SearchIndexException(Throwable cause) {
        super(cause);
    }
}
