package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Opens connections: by connecting to a peer, or by accepting a peer's connection.
 */
public interface Connector {

    String getAddress();

    int getPort();

    long getTimeout() throws IOException;

    void setTimeout(long timeout) throws IOException;

    /**
     * Connecting and accepting connectors alike hand out peers through this call.
     */
    Connection openConnection() throws IOException;

    void close();
}
