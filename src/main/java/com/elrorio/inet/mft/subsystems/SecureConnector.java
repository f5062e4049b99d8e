package com.elrorio.inet.mft.subsystems;

import org.eclipse.jetty.http.ssl.SslContextFactory;
import org.eclipse.jetty.server.ssl.SslSocketConnector;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

import javax.net.ssl.SSLServerSocket;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * HTTPS connector of the embedded web server: its end points complete the SSL handshake within the handshake
 * timeout and refuse renegotiation unless the SSL settings allow it; the server socket offers only the enabled protocols.
 */
public class SecureConnector extends SslSocketConnector {

    final SslContextFactory configuration;
    final Logger logger = Log.getLogger(SecureConnector.class);
    /**
     * Null until set. It is read only in newServerSocket, so it must be set before the connector
     * opens its socket.
     */
    private String[] enabledSslProtocols;

    public SecureConnector(SslContextFactory configuration) {
        super(configuration);
        this.configuration = configuration;
    }

    public void setEnabledSslProtocols(String[] enabledSslProtocols) {
        this.enabledSslProtocols = enabledSslProtocols;
    }

    /**
     * The plain socket end point of Jetty's connector, opened to the SSL end point of this package.
     */
    public class PlainEndPoint extends ConnectorEndPoint {

        public PlainEndPoint(Socket socket) throws IOException {
            super(socket);
        }
    }

    @Override
    public void accept(int acceptorID) throws IOException, InterruptedException {
        // Blocks until a client connects. Each connection gets its own SSL end point, which is
        // dispatched so this acceptor can go back to accepting.
        Socket socket = _serverSocket.accept();
        configure(socket);
        new SslEndPoint(this, socket, getHandshakeTimeout()).dispatch();
    }

    @Override
    protected ServerSocket newServerSocket(String host, int port, int backlog) throws IOException {
        ServerSocket socket = super.newServerSocket(host, port, backlog);
        // A null or empty list keeps the protocols the factory already enabled. A socket that is
        // not an SSLServerSocket is returned unchanged.
        if (enabledSslProtocols != null && enabledSslProtocols.length > 0 && socket instanceof SSLServerSocket) {
            ((SSLServerSocket) socket).setEnabledProtocols(enabledSslProtocols);
        }
        return socket;
    }
}
