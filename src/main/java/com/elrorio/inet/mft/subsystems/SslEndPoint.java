/*
 * The end point is created around an accepted socket and then run. run first applies the handshake
 * timeout, then completes the handshake, puts back the socket's earlier timeout and only then
 * hands the connection to the plain end point's run. Registered as a handshake listener, the same
 * object sees every completed handshake, and the handshakeDone flag tells the first one apart from
 * renegotiations. Any exception during run is logged at debug and the end point is closed.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;


/**
 * Socket end point that completes the SSL handshake, with an optional timeout, before serving the
 * connection, and closes the socket on renegotiation unless the connector allows it.
 */
public class SslEndPoint extends SecureConnector.PlainEndPoint implements HandshakeCompletedListener {

    private final int handshakeTimeout;
    private boolean handshakeDone;
    private int savedTimeout;
    final SecureConnector secureConnector;
    private static final String handshakeWarning = decodeString(toObfuscatedChars(""));

    public SslEndPoint(SecureConnector secureConnector, Socket socket, int handshakeTimeout) throws IOException {
        // Qualified superclass constructor call: PlainEndPoint is an inner class of
        // SecureConnector, so the connector supplies the enclosing instance.
        secureConnector.super(socket);
        this.secureConnector = secureConnector;
        this.handshakeTimeout = handshakeTimeout;

    }


    /**
     * SSL sockets do not support half-closing a connection, so shutting down either direction
     * closes the whole end point.
     */
    public void shutdownOutput() throws IOException {
        close();
    }

    public void shutdownInput() throws IOException {
        close();
    }


    @Override
    public void run()
    {
        try {
            // Must run before beginHandshake so the timeout covers the handshake; if the handshake
            // throws, restoreTimeout is skipped because the socket is closed in handleError.
            setHandshakeTimeout();
            beginHandshake();
            restoreTimeout();
            super.run();
        } catch (Exception e) {
            handleError(e);
        }
    }

    public void handshakeCompleted(HandshakeCompletedEvent event) {
        // A true flag means the first handshake already finished, so this call is a renegotiation.
        if (handshakeDone) {
            if (secureConnector.configuration.isAllowRenegotiate()) return;
            // A renegotiation the connector does not allow is logged with the socket and the
            // socket is closed.
            secureConnector.logger.warn(handshakeWarning + _socket);
            IOTools.close(_socket);
            if (!EmbeddedWebService.fallbackEnabled) return;
        }
        handshakeDone = true;
    }

    private void setHandshakeTimeout() throws Exception {
        // The current timeout is saved even when it is not changed, so restoreTimeout always has
        // the value from before the handshake.
        savedTimeout = _socket.getSoTimeout();
        // Zero or a negative handshake timeout leaves the socket's own timeout in place for the
        // handshake.
        if (handshakeTimeout > 0) {
            _socket.setSoTimeout(handshakeTimeout);
        }
    }

    private void beginHandshake() throws IOException {
        // Reset before the listener is added, so the first completion seen by handshakeCompleted
        // counts as the initial handshake and not a renegotiation.
        handshakeDone = false;
        SSLSocket socket = (SSLSocket) _socket;
        socket.addHandshakeCompletedListener(this);
        socket.startHandshake();
    }

    private void restoreTimeout() throws SocketException {
        // Same condition as in setHandshakeTimeout, so the timeout is put back only when it was
        // changed.
        if (handshakeTimeout > 0) {
            _socket.setSoTimeout(savedTimeout);
        }
    }

    private void handleError(Exception e) {
        secureConnector.logger.debug(e);
        closeQuietly();
    }

    private void closeQuietly() {
        // An IOException while closing is passed to the logger's ignore method, so error handling
        // itself cannot throw.
        try {
            close();
        } catch (IOException e) {
            secureConnector.logger.ignore(e);
        }
    }

    private static char[] toObfuscatedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 65);
        }
        return chars;
    }

    private static String decodeString(final char[] encryptedChars) {
        final int l = encryptedChars.length;

        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: encryptedChars[i] = (char)(encryptedChars[i] ^ 21); break;
                case 1: encryptedChars[i] = (char)(encryptedChars[i] ^ 16); break;
                case 2: encryptedChars[i] = (char)(encryptedChars[i] ^ 123); break;
                case 3: encryptedChars[i] = (char)(encryptedChars[i] ^ 98); break;
                default: encryptedChars[i] = (char)(encryptedChars[i] ^ 65);
            }
        }
        return new String(encryptedChars).intern();
    }

}
