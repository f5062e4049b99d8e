package com.elrorio.util.net;

/**
 * A connection whose messages are read and written by the caller.
 */
public interface SyncMessageConnection<M> extends Connection {

    /**
     * Blocks the calling thread until a whole message is read.
     */
    M read() throws ConnectionException;

    void write(M message) throws ConnectionException;
}
