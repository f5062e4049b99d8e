package com.elrorio.inet.ssl;

import com.elrorio.inet.tls.TlsContextConfig;

import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * Puts a TLS layer over a connected socket. The server certificates to trust and the client's own come from
 * key stores, each named by its file, password and (optional) type; they count when no SSL context is given.
 */
public class SslSocketBuilder extends TlsContextConfig {

    public SslSocketBuilder(Socket socket, SSLContext context) {
        super(socket, context);
    }

    public void setServerCertificates(String storePath, String storePassword, String storeType) throws Exception {
        // The store is loaded right here, so a wrong file or password fails this call, not
        // createSocket.
        loadTrustManagers(storePath, storePassword, storeType);
    }

    public void setClientCertificates(String storePath, String storePassword, String storeType) throws Exception {
        loadKeyManagers(storePath, storePassword, storeType);
    }

    /** The TLS socket, its handshake done. */
    public Socket createSocket() throws Exception {
        // Stores must be set before this call to count for the socket.
        return wrapSocket();
    }
}
