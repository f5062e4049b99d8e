package com.elrorio.inet.connection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client connection over a socket to a host and port, possibly through a proxy; subclasses open and close it.
 */
public abstract class SocketConnection {

    protected final String host;
    protected final int port;
    /**
     * The two-argument constructor sets 0.
     */
    protected final int connectTimeout;
    /**
     * Not final, so subclasses may change it after construction.
     */
    protected int timeout;
    /**
     * The socket and its streams stay null until a subclass connects.
     */
    protected Socket socket;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    protected SocketConnection(String host, int port) {
        this(host, port, 0);
    }

    protected SocketConnection(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    public abstract void setProxyCredentials(String user, String password);

    public abstract void setProxy(String host, int port);

    public abstract void setProxyType(String type);

    public abstract void resetProxySettings();

    /**
     * Subclasses open the socket and call onConnected once it is open.
     */
    public abstract void connect() throws ConnectionException;

    /**
     * Subclasses close the socket and call onDisconnected once it is closed.
     */
    public abstract void disconnect() throws ConnectionException;

    /** Called once the connection is open. */
    protected void onConnected() {
    }

    /** Called once the connection is closed. */
    protected void onDisconnected() {
    }
}
