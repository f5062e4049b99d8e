/*
 * Contract for wrapping a connection in a protected form and unwrapping it again, returning
 * whatever type the caller assigns the result to. NullProtector returns the same connection from
 * both calls. OperationException carries failures, and its factory avoids wrapping one twice.
 */
package com.elrorio.util.net;

public interface ConnectionProtector {

    <C> C protect(Connection connection) throws OperationException;

    <C> C unprotect(Connection connection) throws OperationException;

    static class NullProtector implements ConnectionProtector {

        public <C> C protect(Connection connection) throws OperationException {
            // Unchecked cast: a caller asking for a type the connection does not have gets a
            // ClassCastException at its own assignment, not here.
            return (C) connection;
        }

        public <C> C unprotect(Connection connection) throws OperationException {
            return (C) connection;
        }
    }

    static class OperationException extends Exception {

        public static OperationException operationException(Throwable t) {
            return t instanceof OperationException ? (OperationException) t : new OperationException(t);
        }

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
