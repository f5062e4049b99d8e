/*
 * Callback that takes a connection context and returns a boolean result.
 */
package com.elrorio.inet;

public interface SocketBinder {
    boolean bind(ConnectionContext2 context);
}
