/*
 * IOException for connection failures. Its factory returns an existing ConnectionException
 * unchanged and wraps any other throwable.
 */
package com.elrorio.util.net;

import java.io.IOException;

public class ConnectionException extends IOException {

	public static ConnectionException connectionException(Throwable t) {
		return t instanceof ConnectionException ?
                (ConnectionException) t :
                new ConnectionException(t);
	}

	public ConnectionException() {
	}

	public ConnectionException(String message) {
        super(message);
    }

	public ConnectionException(String message, Throwable cause) {
        // IOException takes the message here and the cause through initCause, which may be called
        // only once per exception.
        super(message);
        initCause(cause);
    }

	public ConnectionException(Throwable cause) {
        initCause(cause);
    }
}
