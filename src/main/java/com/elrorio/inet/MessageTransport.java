/*
 * Abstraction for sending and receiving AbstractEndpoint messages from a local socket address,
 * with close.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface MessageTransport {

    InetSocketAddress getLocalAddress();

    void send(AbstractEndpoint message) throws IOException;

    AbstractEndpoint receive() throws IOException;

    void close();
}
