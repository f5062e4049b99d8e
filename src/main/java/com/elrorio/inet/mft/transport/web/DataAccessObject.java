package com.elrorio.inet.mft.transport.web;

/** Finds and stores the items of type T, keyed by K, that the web pages manage. */
public interface DataAccessObject<T, K> {

    T find(K id) throws DAOException;

    K insert(T item) throws DAOException;

    void update(T item) throws DAOException;

    void delete(T item) throws DAOException;

    T[] items() throws DAOException;

    /** A failure of the store behind a DataAccessObject. */
    class DAOException extends RuntimeException {
        public DAOException(Throwable cause) {
            super(cause);
        }
    }
}
