/*
 * Produces SocketManager instances, optionally taking an idle-timeout argument.
 */
package com.elrorio.inet;

public interface ConnectionSource {
    SocketManager create();

    SocketManager create(int idleTimeout);
}
