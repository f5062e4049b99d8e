package com.elrorio.inet.ssl;

import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * Puts a TLS layer over a plain connection after a STARTTLS command.
 */
public class StartTlsUpgrader extends SslSocketBuilder {

    public StartTlsUpgrader(Socket socket, SSLContext context) {
        super(socket, context);
    }

    public Socket upgrade() throws Exception {
        // Call only after the server has accepted STARTTLS, and use the returned socket from then
        // on.
        return createSocket();
    }
}
