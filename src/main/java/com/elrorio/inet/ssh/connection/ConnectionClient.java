/*
 * Creates a Connection on the given transport when constructed, which starts its reader thread at
 * once. Session channels are opened on that connection, and close() closes it and its transport.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.transport.TransportClient;

import java.io.IOException;

/** Opens channels over an authenticated SSH transport. */
public class ConnectionClient {

    private final Connection connection;

    public ConnectionClient(TransportClient transport, ConnectionConfiguration configuration) {
        this.connection = new Connection(transport, configuration);
    }

    public SessionClient openSession(long windowSize, long maxPacketSize) throws IOException {
        return SessionClient.create(windowSize, maxPacketSize, connection);
    }

    public Connection getConnection() {
        return connection;
    }

    public void close() {
        connection.close();
    }
}
