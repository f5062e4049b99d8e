/*
 * Matches a ConnectionRecord only when its connection's local address and port and remote address
 * and port all equal the four values fixed at construction, so one instance selects a single exact
 * connection.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.UnaryPredicate;

public class ConnectionPredicate extends UnaryPredicate<ConnectionRecord> {

    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;

    public ConnectionPredicate(String localAddress, int localPort, String remoteAddress, int remotePort) {
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    @Override
    public boolean evaluate(ConnectionRecord record) {
        // Short-circuits at the first differing part. Addresses use equals and ports use ==, so a
        // null address returned by the connection throws rather than failing to match.
        return record.connection.getLocalAddress().equals(localAddress) &&
            record.connection.getLocalPort() == localPort &&
            record.connection.getRemoteAddress().equals(remoteAddress) &&
            record.connection.getRemotePort() == remotePort;
    }
}
