package com.elrorio.util.net;

/**
 * Makes connections of type C.
 */
public interface Connector<C extends Connection> {

    /**
     * Each call makes a new connection; failures come out as ConnectorException.
     */
    C connect() throws ConnectorException;
}
