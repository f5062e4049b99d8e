package com.elrorio.inet.mft.subsystems.searching;

public class SearchIndexException extends Exception {

    public SearchIndexException(Throwable cause) {
        super(cause);
    }
}
