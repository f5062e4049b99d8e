package com.elrorio.util.net;

/**
 * Thrown when a connection is used after it was closed.
 */
public class ConnectionClosedException extends ConnectionException {
}
