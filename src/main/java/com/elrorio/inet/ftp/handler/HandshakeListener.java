/*
 * Watches one SSL connection's completed handshakes: the first completion is only recorded, and
 * any later completion closes the connection. The handler is synchronized, so concurrent events
 * see the same flag.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.util.connection.SSLSocketConnection;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Closes an SSL connection whose peer starts a second handshake (renegotiation).
 */
public class HandshakeListener implements HandshakeCompletedListener {

    private final SSLSocketConnection connection;
    /**
     * False until the first handshake completes; it is never reset.
     */
    private boolean handshakeDone;

    public HandshakeListener(SSLSocketConnection connection) {
        this.connection = connection;
    }

    public synchronized void handshakeCompleted(HandshakeCompletedEvent event) {
        if (handshakeDone) {
            connection.close();
            return;
        }
        handshakeDone = true;
    }
}
