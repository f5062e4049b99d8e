package com.elrorio.util.io;

/**
 * Creates {@link DataFile}s from a configuration value of type C.
 */
public interface DataFileFactory<T, C> {

    DataFile<T> create(C config) throws CreationException;

    public static class CreationException extends Exception {

        /**
         * The cause carries the failure that stopped creation.
         */
        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
