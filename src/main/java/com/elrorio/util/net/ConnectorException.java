/*
 * Checked exception for connector failures. connectorException returns an existing
 * ConnectorException unchanged and wraps anything else as its cause.
 */
package com.elrorio.util.net;

public class ConnectorException extends Exception {

	public static ConnectorException connectorException(Throwable t) {
		return t instanceof ConnectorException ? (ConnectorException) t : new ConnectorException(t);
	}

	public ConnectorException() {
		super();
	}

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectorException(Throwable cause) {
		super(cause);
	}
}
