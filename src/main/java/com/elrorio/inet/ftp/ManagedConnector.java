/*
 * Wraps an active or passive socket connector for one FTP session's data channel and ties its
 * lifetime to that session. The constructor binds the instance to the session's ConnectionEvent,
 * and handle closes it when that event comes from the same session. close shuts the connector,
 * returns a passive port to its PortRange when one was used, and unbinds. The other Connector
 * calls pass straight through to the wrapped connector.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ConnectionEvent;
import com.elrorio.inet.StatusEventHandler2;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ManagedConnector
        implements Connector, StatusEventHandler2 {

    private final ConnectionContext2 session;
    private final Connector connector;
    private final PortRange portRange;

    /**
     * InetAddress.getByName resolves the host name and throws when the host is unknown.
     */
    public static ManagedConnector createActive(ConnectionContext2 session, String address, int port, Integer timeout, Integer soTimeout) throws IOException {
        return createActiveForAddress(session, InetAddress.getByName(address), port, timeout, soTimeout);
    }

    /**
     * The active connector binds locally to the control connection's local address and to its
     * local port minus one; a control port of 21 gives a local data port of 20.
     */
    public static ManagedConnector createActiveForAddress(ConnectionContext2 session, InetAddress address, int port, Integer timeout, Integer soTimeout) throws IOException {
        return new ManagedConnector(
                session,
                new ActiveSocketConnector(
                        address,
                        port,
                        InetAddress.getByName(session.getConnection().getLocalAddress()),
                        session.getConnection().getLocalPort() - 1,
                        0L,
                        timeout,
                        soTimeout
                ),
                null
        );
    }

    /**
     * With a range, the port is taken from it and is handed back by close; without a range, port 0
     * is passed to the connector.
     */
    public static ManagedConnector createPassive(ConnectionContext2 session, String address, PortRange portRange, Integer timeout, Integer soTimeout) throws IOException, PortRange.AllocationException {
        int port;
        if (portRange != null) {
            port = portRange.allocatePort();
        } else {
            port = 0;
        }
        PassiveSocketConnector connector = new PassiveSocketConnector(
                address,
                port,
                timeout,
                soTimeout
        );
        return new ManagedConnector(session, connector, portRange);
    }

    private ManagedConnector(ConnectionContext2 session, Connector connector, PortRange portRange) {
        super();
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(connector);
        this.connector = connector;
        this.portRange = portRange;
        // Because of this binding, a ConnectionEvent on the session closes this connector without
        // any explicit call.
        this.session.bind(ConnectionEvent.class, this);
    }

    public boolean isPassive() {
        return connector instanceof PassiveSocketConnector;
    }

    public String getAddress() {
        return connector.getAddress();
    }

    public int getPort() {
        return connector.getPort();
    }

    public long getTimeout() throws IOException {
        return connector.getTimeout();
    }

    public void setTimeout(long milliseconds) throws IOException {
        connector.setTimeout(milliseconds);
    }

    /**
     * Each new connection gets the connector's current timeout before it is returned.
     */
    public Connection openConnection() throws IOException {
        final Connection connection = connector.openConnection();
        connection.setTimeout(connector.getTimeout());
        return connection;
    }

    /**
     * The same handler may see events from other sessions; those are ignored by comparing
     * references.
     */
    public void handle(ConnectionEvent event) {
        if (session != event.getSession()) {
            return;
        }
        close();
    }

    public void close() {
        // The port is read before the connector is closed, so the value released to the range is
        // the one that was in use.
        int port = connector.getPort();
        connector.close();
        if (portRange != null) {
            portRange.releasePort(port);
        }
        session.unbind(ConnectionEvent.class, this);
    }
}
