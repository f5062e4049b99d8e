/*
 * Holds one TCP socket, opened in one of three ways: outward directly, outward through
 * TimedSocket, or accepted inward. Accepting is a two-step order: prepareIncoming binds a
 * listening ServerSocket and openIncoming accepts one connection and then closes it. Every route
 * ends in configure, which applies the timeout, keep-alive, linger and the buffer sizes set
 * earlier. The stream getters wrap the raw streams in inflate or deflate streams when compression
 * is on.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * An {@link FtpConnection} over a TCP socket; connections through a proxy are opened by {@link TimedSocket}.
 */
public class SocketConnection implements FtpConnection {

    private Socket socket;
    /**
     * Non-null only from a successful prepareIncoming until openIncoming or close releases it.
     */
    private ServerSocket serverSocket;
    /**
     * Read when a stream is fetched, not when the socket opens, so a change affects only later
     * stream calls.
     */
    private boolean compression;
    /**
     * Zero or less keeps the platform default. configure reads these fields, so they must be set
     * before a socket is opened.
     */
    private int sendBufferSize;
    private int receiveBufferSize;

    public void openOutgoing(String host, int port, int timeout, int linger, boolean keepAlive) throws FtpException {
        try {
            Socket s = new Socket();
            // A timeout of 0 lets connect wait without a limit.
            s.connect(new InetSocketAddress(host, port), timeout);
            configure(s, timeout, linger, keepAlive);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void openOutgoing(String host, int port, int timeout, boolean keepAlive, int linger, String proxyHost,
                             int proxyPort, String proxyUsername, String proxyPassword, String proxyType)
            throws FtpException {
        try {
            Socket s = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword,
                    proxyType);
            // A null socket from TimedSocket becomes an FtpException whose message is
            // proxyHost:proxyPort.
            if (s == null) {
                throw new FtpException(proxyHost + ":" + proxyPort);
            }
            configure(s, timeout, linger, keepAlive);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException {
        closeServerSocket();
        IOException last = null;
        // portStart 0 or less binds port 0, which lets the system pick a free port. 5000 to 5002
        // tries each port in turn, and 5000 to 4000 tries only 5000.
        int first = portStart > 0 ? portStart : 0;
        int end = portStart > 0 && portEnd >= portStart ? portEnd : first;
        for (int p = first; p <= end; p++) {
            try {
                serverSocket = new ServerSocket(p);
                // This timeout bounds the accept in openIncoming; the timeout given there applies
                // to the accepted socket.
                serverSocket.setSoTimeout(timeout);
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        throw new FtpException(last != null ? last.getMessage() : String.valueOf(portStart), last);
    }

    public void openIncoming(int timeout, int linger) throws FtpException {
        // prepareIncoming must come first; without it the timeout value is the only exception
        // message.
        if (serverSocket == null) {
            throw new FtpException(String.valueOf(timeout));
        }
        try {
            configure(serverSocket.accept(), timeout, linger, false);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // The listening socket is closed whether accept succeeds or fails, so each
            // prepareIncoming serves one accept.
            closeServerSocket();
        }
    }

    private void configure(Socket s, int timeout, int linger, boolean keepAlive) throws IOException {
        socket = s;
        socket.setSoTimeout(timeout);
        socket.setKeepAlive(keepAlive);
        // A negative linger leaves SO_LINGER as it is.
        if (linger >= 0) {
            socket.setSoLinger(true, linger);
        }
        if (sendBufferSize > 0) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (receiveBufferSize > 0) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
    }

    public boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    public void close() {
        closeServerSocket();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            // After close, isOpen returns false until a socket is opened again.
            socket = null;
        }
    }

    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
                // already closed
            }
            serverSocket = null;
        }
    }

    public InputStream getInputStream() throws FtpException {
        try {
            InputStream in = socket.getInputStream();
            // Each call builds a new wrapper with its own decompressor state.
            return compression ? new InflaterInputStream(in) : in;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream() throws FtpException {
        try {
            OutputStream out = socket.getOutputStream();
            // The true flag makes flush emit compressed data at once instead of holding it in the
            // compressor.
            return compression ? new DeflaterOutputStream(out, true) : out;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    public Socket getSocket() {
        return socket;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }
}
