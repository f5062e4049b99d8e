package com.elrorio.inet.scp;

import com.elrorio.util.net.ConnectorException;

/** Starts the remote scp command of an operation and hands back the connection to it. */
public interface ClientConnector {

    ScpConnection connect(CommandLine command) throws ConnectorException;

    /**
     * Releases the connection; Scp.disconnect calls it and then drops the connector.
     */
    void dispose();
}
