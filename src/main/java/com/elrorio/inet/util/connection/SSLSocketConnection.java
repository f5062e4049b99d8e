package com.elrorio.inet.util.connection;

import java.io.IOException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS layer over a plain socket connection. Closing it ends the TLS session (unless told not to) and,
 * while it owns the plain connection, closes that too; {@link #toSocketConnection()} hands the plain
 * connection back, as for a clear command channel.
 */
public class SSLSocketConnection extends SocketConnection {

    private final SocketConnection plain;
    private boolean owner;
    private boolean shutdownSSL = true;

    public SSLSocketConnection(SocketConnection plain, SSLSocketFactory factory) throws IOException {
        // autoClose is false, so closing the TLS socket leaves the plain socket open. The owner
        // flag, false by default, decides that instead.
        super(factory.createSocket(plain.getSocket(), plain.getRemoteAddress(), plain.getRemotePort(), false));
        this.plain = plain;
    }

    @Override
    public SSLSocket getSocket() {
        return (SSLSocket) super.getSocket();
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    /** The plain connection under the TLS layer; it is no longer closed with this one. */
    public SocketConnection toSocketConnection() {
        owner = false;
        return plain;
    }

    @Override
    public void close() {
        if (shutdownSSL) {
            // With shutdownSSL false the TLS socket is left unclosed, so no TLS close is sent.
            super.close();
        }
        if (owner) {
            // Only an owner closes the plain connection, and toSocketConnection clears ownership.
            plain.close();
        }
    }
}
