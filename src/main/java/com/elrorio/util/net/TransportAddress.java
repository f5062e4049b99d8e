/*
 * Holds a host string and a port as an immutable value, compared and hashed by both. The
 * InetAddress constructors store the numeric address text, so an address built from a name and one
 * built from an InetAddress are compared as strings, not as hosts. Name resolution happens only in
 * asInetAddress and asSocketAddress.
 */
package com.elrorio.util.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * A host and a port.
 */
public class TransportAddress {

    public static boolean enabled;

    private final String host;
    private final int port;

    public TransportAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public TransportAddress(InetAddress address, int port) {
        this(address.getHostAddress(), port);
    }

    public TransportAddress(InetSocketAddress address) {
        this(address.getAddress(), address.getPort());
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public InetAddress asInetAddress() throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    public InetSocketAddress asSocketAddress() {
        return new InetSocketAddress(host, port);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransportAddress that = (TransportAddress) o;
        // A null host equals only another null host.
        return port == that.port && (host == null ? that.host == null : host.equals(that.host));
    }

    public int hashCode() {
        return 31 * (host == null ? 0 : host.hashCode()) + port;
    }

    public String toString() {
        // Prints e.g. localhost:8080, or null:80 when the host is null.
        return host + ':' + port;
    }
}
