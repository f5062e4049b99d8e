/*
 * Opens a plain client socket through the superclass, then swaps in a TLS socket that
 * SslTransport.secure builds from the SSL context and the key stores set beforehand.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.socket.SocketConnection;

import java.io.IOException;

import javax.net.ssl.SSLContext;

/**
 * A client socket connection that speaks TLS from its start (implicit TLS).
 */
public class SslSocketConnection extends SocketConnection {

    private final SSLContext context;
    private String[] serverCertificates;
    private String[] clientCertificates;

    public SslSocketConnection(String host, int port, int connectTimeout, SSLContext context) {
        super(host, port, connectTimeout);
        this.context = context;
    }

    /**
     * Stored as file, password and type, the order in which secure reads them; a store only takes
     * effect at the next open.
     */
    public void setServerCertificates(String storePath, String storePassword, String storeType) {
        serverCertificates = new String[]{storePath, storePassword, storeType};
    }

    public void setClientCertificates(String storePath, String storePassword, String storeType) {
        clientCertificates = new String[]{storePath, storePassword, storeType};
    }

    @Override
    public void open() throws IOException {
        super.open();
        setSocket(SslTransport.secure(getSocket(), context, serverCertificates, clientCertificates));
    }
}
