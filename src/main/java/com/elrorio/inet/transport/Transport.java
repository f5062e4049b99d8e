/*
 * A client socket connection whose connect and disconnect just call the inherited open and close;
 * SslTransport overrides connect to add TLS.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.socket.SocketConnection;

import java.io.IOException;

/**
 * A client socket connection, opened with {@link #connect()}.
 */
public class Transport extends SocketConnection {

    public Transport(String host, int port, int connectTimeout) {
        super(host, port, connectTimeout);
    }

    public void connect() throws IOException {
        open();
    }

    public void disconnect() throws IOException {
        close();
    }
}
