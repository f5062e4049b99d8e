package com.elrorio.inet.ftp.handler;

/**
 * The kind of a data connection request or connection record: the direction of a transfer
 * (client to server, server to client) or a connection's state.
 */
public enum Credentials2 {
    CLIENT_SERVER,
    SERVER_CLIENT,
    /**
     * The last two values describe a connection's state rather than the direction of a transfer.
     */
    CONNECTED,
    DISCONNECTED
}
