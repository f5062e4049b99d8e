/*
 * Switches a socket-based message connection between plain and TLS by swapping the socket held by
 * its SocketConnection. protect layers an SSLSocket over the current plain socket, stores the
 * plain socket in a connection attribute and installs the SSL one. unprotect closes the SSL socket
 * and puts the stored plain socket back. Each method returns early when the connection is already
 * in the state it targets, and each wraps failures in ProtocolIOException. unprotect can restore a
 * socket only if protect stored one first.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.net.SyncMessageConnectionImpl;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.socket.SocketConnection;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslSocketProtector implements Protectable<SyncMessageConnectionImpl<Message2>> {

    /**
     * Attribute key under which protect stores the plain socket and from which unprotect removes
     * it; assigned in the static block.
     */
    private static final String socketKey;
    private final SSLContext sslContext;
    /**
     * A null or empty array leaves the SSLSocket's default protocols or cipher suites unchanged.
     */
    private final String[] cipherSuites;
    private final String[] protocols;

    /**
     * Message for the ProtocolIOException raised when no plain socket was stored.
     */
    private static final String missingSocketMessage = fromXorChars(toXorChars(""));

    static {
        socketKey = fromXorChars(toXorChars(""));
    }

    /**
     * Only sslContext is required; both arrays are stored by reference and may be null.
     */
    public SslSocketProtector(SSLContext sslContext, String[] cipherSuites, String[] protocols) {
        Parameters.assertNotNull(sslContext);
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        this.protocols = protocols;
    }

    public void protect(SyncMessageConnectionImpl<Message2> connection) throws ProtocolIOException {
        try {
            // The cast fails when the base is not a SocketConnection, and the catch below turns
            // that failure into a ProtocolIOException.
            SocketConnection base = (SocketConnection) connection.getBase();
            Socket socket = base.getSocket();
            if (socket instanceof SSLSocket) {
                return;
            }

            SSLSocket sslSocket = createSslSocket(socket, connection.getRemoteAddress());

            // The plain socket is saved before the swap so that unprotect can reinstall it.
            connection.setAttribute(socketKey, socket);
            base.setSocket(sslSocket);
        } catch (Exception e) {
            throw new ProtocolIOException(e);
        }
    }

    public void unprotect(SyncMessageConnectionImpl<Message2> connection) throws ProtocolIOException {
        try {
            SocketConnection base = (SocketConnection) connection.getBase();
            Socket socket = base.getSocket();
            if (!(socket instanceof SSLSocket)) {
                return;
            }

            // A missing attribute means there is no plain socket to go back to, so the method
            // fails instead of leaving the connection without a socket.
            Socket source = (Socket) connection.removeAttribute(socketKey);
            if (source == null) {
                throw new ProtocolIOException(missingSocketMessage);
            }

            // The SSL socket was created with autoClose false, so closing it leaves the underlying
            // plain socket open for reuse.
            IOTools.close(socket);
            base.setSocket(source);
        } catch (Exception e) {
            throw new ProtocolIOException(e);
        }
    }

    /**
     * Layers TLS over the already connected socket, using the remote host and port and with
     * autoClose false. The socket is in client mode, and its handshake is left to the first I/O,
     * since startHandshake is not called here.
     */
    private SSLSocket createSslSocket(Socket source, TransportAddress address) throws IOException {
        SSLSocketFactory factory = sslContext.getSocketFactory();
        String host = address.getHost();
        int port = address.getPort();

        SSLSocket sslSocket = (SSLSocket) factory.createSocket(source, host, port, false);
        
        applyCipherSuites(sslSocket);
        if (protocols != null && protocols.length > 0) {
            sslSocket.setEnabledProtocols(protocols);
        }
        
        return sslSocket;
    }

    private void applyCipherSuites(SSLSocket socket) {
        if (cipherSuites != null && cipherSuites.length > 0) {
            socket.setEnabledCipherSuites(cipherSuites);
        }
    }

    // Decoding helpers for the encoded string constants
    private static char[] toXorChars(String s) {
        // Returns the characters of s and XORs the first one with 0x6d only when the array is
        // shorter than two.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index mod 5 (41, 12, 98, 36, 109), so
     * index 2 uses 98, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
