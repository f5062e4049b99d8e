/*
 * Callbacks through which a server hands its work to a protocol. The protocol wraps each accepted
 * raw connection as a message connection, which may fail with OperationException. It handles each
 * message plus idle and close events, and is told when the service starts and stops.
 */
package com.elrorio.util.net;

public interface ServerProtocol<M> {

    AsyncMessageConnection<M> createConnection(SyncRawConnection connection) throws OperationException;

    void process(M msg, AsyncMessageConnection<M> connection);

    void onConnectionIdle(AsyncMessageConnection<M> connection);

    void close(AsyncMessageConnection<M> connection);

    void onServiceStarted(TransportAddress boundAddress);

    void onServiceStopped();

    public static class OperationException extends Exception {

        public OperationException() {
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationException(Throwable cause) {
            super(cause);
        }

    }

}
