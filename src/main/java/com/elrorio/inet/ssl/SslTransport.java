/*
 * Connects a plain socket through Transport and then replaces it with a TLS socket. The static
 * secure method, which SslSocketConnection also uses, hands the key stores to an SslSocketBuilder
 * and returns the socket with its handshake done. Stores set after connect do not affect the
 * current socket.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.transport.Transport;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * A transport that speaks TLS from its start (implicit TLS).
 */
public class SslTransport extends Transport {

    private final SSLContext context;
    private String[] serverCertificates;
    private String[] clientCertificates;

    public SslTransport(String host, int port, int connectTimeout, SSLContext context) {
        super(host, port, connectTimeout);
        this.context = context;
    }

    public void setServerCertificates(String storePath, String storePassword, String storeType) {
        serverCertificates = new String[]{storePath, storePassword, storeType};
    }

    public void setClientCertificates(String storePath, String storePassword, String storeType) {
        clientCertificates = new String[]{storePath, storePassword, storeType};
    }

    @Override
    public void connect() throws IOException {
        super.connect();
        // super.connect must run first, because secure layers TLS over the socket that is already
        // connected.
        setSocket(secure(getSocket(), context, serverCertificates, clientCertificates));
    }

    /** The socket under a TLS layer whose handshake is done, with the key stores given (file, password, type). */
    static Socket secure(Socket socket, SSLContext context, String[] serverCertificates, String[] clientCertificates)
            throws IOException {
        try {
            SslSocketBuilder builder = new SslSocketBuilder(socket, context);
            // A store that was never set is skipped; per the builder, stores count only when no
            // SSL context is given.
            if (serverCertificates != null) {
                builder.setServerCertificates(serverCertificates[0], serverCertificates[1], serverCertificates[2]);
            }
            if (clientCertificates != null) {
                builder.setClientCertificates(clientCertificates[0], clientCertificates[1], clientCertificates[2]);
            }
            return builder.createSocket();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
