/*
 * Immutable pair of raw IP address bytes and a port. The byte array is cloned both on the way in
 * and on the way out, so neither the caller's array nor a returned copy can change the stored
 * address.
 */
package com.elrorio.inet.ftp;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostAddress {

    private final byte[] address;
    private final int port;

    public HostAddress(byte[] address, int port) {
        this.address = address.clone();
        this.port = port;
    }

    public byte[] getAddressBytes() {
        return address.clone();
    }

    /**
     * InetAddress.getByAddress builds the address from the raw bytes without a lookup. It throws
     * UnknownHostException when the array length is illegal.
     */
    public InetAddress getAddress() throws UnknownHostException {
        return InetAddress.getByAddress(address);
    }

    public int getPort() {
        return port;
    }
}
