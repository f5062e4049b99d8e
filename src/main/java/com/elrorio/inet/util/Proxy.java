package com.elrorio.inet.util;

import java.net.Socket;

import javax.net.SocketFactory;

/**
 * A proxy server through which a socket reaches a host.
 */
public interface Proxy {

    /**
     * Connects to the proxy (with the factory's sockets, or plain ones when it is null) and has it open
     * a tunnel to the host and port; waits at most timeout milliseconds (0: for ever).
     */
    void connect(SocketFactory factory, String host, int port, long timeout) throws Exception;

    /** The socket of the tunnel, once connected. */
    Socket getSocket();
}
