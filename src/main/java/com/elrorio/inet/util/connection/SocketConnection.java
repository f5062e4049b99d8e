/*
 * Adapts a java.net.Socket to the Connection interface: each method reads or acts on the wrapped
 * socket, giving addresses as textual host addresses and the millisecond read timeout as a long.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection over a TCP socket.
 */
public class SocketConnection implements Connection {

    private final Socket socket;

    public SocketConnection(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public String getRemoteAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        // The narrowing cast keeps only the low 32 bits, so a timeout above Integer.MAX_VALUE
        // wraps; for example 4294967301 becomes 5. Zero means reads wait without limit.
        socket.setSoTimeout((int) timeout);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() {
        try {
            // An IOException from closing is dropped, so close never throws.
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public boolean isClosed() {
        return socket.isClosed();
    }
}
