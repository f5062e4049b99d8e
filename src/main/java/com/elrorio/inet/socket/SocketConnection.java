/*
 * Holds the target and proxy settings given before open. open picks the direct or proxied
 * TimedSocket path and applies the read timeout. The stream and close methods act on whatever
 * socket is current, including one swapped in by setSocket.
 */
package com.elrorio.inet.socket;

import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client socket to a host and port, opened directly or through a proxy (SOCKS5 or HTTP), within a timeout.
 */
public class SocketConnection {

    private final String host;
    private final int port;
    private final int connectTimeout;
    private int readTimeout;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    private Socket socket;

    public SocketConnection(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyAuthentication(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /** Read timeout in milliseconds; 0 waits for ever. */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void open() throws IOException {
        // A null proxyHost means a direct connection; the proxy user, password and type are used
        // only when a proxy host is set.
        socket = proxyHost == null ? TimedSocket.getSocket(host, port, connectTimeout)
                : TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
        // Applied only here, so a read timeout set after open does not reach the open socket; 0 or
        // less leaves the socket's default.
        if (readTimeout > 0) {
            socket.setSoTimeout(readTimeout);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    /** Replaces the socket, as when a TLS layer is put over it. */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * The socket is null until open or setSocket is called, so the stream and close methods need
     * one of them first.
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        socket.close();
    }
}
