/*
 * Checks who closes the plain SocketConnection beneath an SSLSocketConnection. An owning wrapper
 * leaves it open once toSocketConnection has handed it back, and closes it when it has not. The
 * plain socket connects to a server socket that never accepts, which the listen backlog completes.
 */
package com.elrorio.inet.util.connection;

import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SSLSocketConnectionTest {

    @Test
    void ownerClosesThePlainConnectionUnlessHandedBack() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            SocketConnection plain = new SocketConnection(new Socket("localhost", server.getLocalPort()));
            SSLSocketConnection tls = new SSLSocketConnection(plain, (SSLSocketFactory) SSLSocketFactory.getDefault());
            tls.setOwner(true);
            tls.setShutdownSSL(false);
            assertSame(plain, tls.toSocketConnection());
            tls.close();
            assertFalse(plain.isClosed());

            SSLSocketConnection owning = new SSLSocketConnection(plain, (SSLSocketFactory) SSLSocketFactory.getDefault());
            owning.setOwner(true);
            owning.setShutdownSSL(false);
            owning.close();
            assertTrue(plain.isClosed());
        }
    }
}
