package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.Connector;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;

/**
 * Creates the acceptor of the management service and the connectors of its clients.
 */
public interface ConnectorFactory {

    /**
     * Server side: an asynchronous acceptor that listens on the given address.
     */
    AsyncConnector<AsyncMessageConnection<Message>> createAcceptor(TransportAddress address, long timeout);

    /**
     * Client side: a connector whose connections are written and read in turn, as ClientManager
     * uses them.
     */
    Connector<SyncMessageConnection<Message>> createConnector(ConnectionDescriptor connectionDescriptor);
}
