/*
 * Wraps a connection of type C using an SSLContext, protocol and cipher-suite lists, and the
 * need/want client-authentication flags, and unwraps it again. Both operations report failure with
 * OperationException.
 */
package com.elrorio.util.net;

import javax.net.ssl.SSLContext;

public interface SslConnectionProtector<C extends Connection> {

    C protect(
            C connection,
            SSLContext ctx,
            String[] protocols,
            String[] cipherSuites,
            boolean needClientAuth,
            boolean wantClientAuth
    ) throws OperationException;

    C unprotect(C connection) throws OperationException;

    public static class OperationException extends Exception {

        public OperationException() {
            super();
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
