package com.elrorio.util.net;

/**
 * A connection that reads by itself and hands the messages it receives to a {@link Listener}.
 */
public interface AsyncMessageConnection<M> extends Connection {

    /**
     * Messages reach the listener only after start.
     */
    void start(Listener<M> listener) throws ConnectionException;

    /**
     * Writes are made by the caller, unlike reads.
     */
    void write(M message) throws ConnectionException;

    /**
     * onConnectionClosed marks the end of the connection for the listener.
     */
    public interface Listener<M> {

        void onMessage(AsyncMessageConnection<M> connection, M message);

        void onIdle(AsyncMessageConnection<M> connection);

        void onError(AsyncMessageConnection<M> connection, Throwable error);

        void onConnectionClosed(AsyncMessageConnection<M> connection);
    }
}
