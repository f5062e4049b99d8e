package com.elrorio.util.net.socket;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ConnectionProtector;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * ConnectionProtector implementation that is based on SSL sockets.
 */
public class SslSocketConnectionProtector implements ConnectionProtector {

    private static final String PLAIN_SOCKET_ATTRIBUTE = decryptString(prepareChars(""));

    private SSLContext sslContext;
    private String[] cipherSuites;
    private String[] enabledProtocols;
    private boolean needClientAuth;
    private boolean wantClientAuth;
    private boolean useClientMode;
    private boolean autoClose;
    private boolean shutdownSSL;

    /**
     * Create a new instance with the specified settings.
     *
     * @param sslContext     SSLContext instance.
     * @param cipherSuites   cipher suite names. The default set of cipher suites will be used if null or an
     *                       empty array is provided.
     * @param enabledProtocols names of allowed protocols.
     * @param needClientAuth whether or not client authentication is turned on.
     * @param wantClientAuth whether or not client authentication is requested.
     * @param useClientMode whether server or client mode should be used.
     * @param autoClose      whether or not the underlying socket should be closed when the SSLSocket is closed.
     * @param shutdownSSL whether SSL must be shutdown as per SSL specifications.
     */
    public SslSocketConnectionProtector(
            SSLContext sslContext,
            String[] cipherSuites,
            String[] enabledProtocols,
            boolean needClientAuth,
            boolean wantClientAuth,
            boolean useClientMode,
            boolean autoClose,
            boolean shutdownSSL
    ) {
        Assert.notNull(sslContext);

        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        this.enabledProtocols = enabledProtocols;
        this.needClientAuth = needClientAuth;
        this.wantClientAuth = wantClientAuth;
        this.useClientMode = useClientMode;
        this.autoClose = autoClose;
        this.shutdownSSL = shutdownSSL;
    }

    @Override
    public <C> C protect(
            Connection connection
    ) throws OperationException {
        try {
            Socket socket = ((SocketConnection) connection).getSocket();
            if (socket instanceof SSLSocket) {
                return (C) connection;
            }

            SSLSocket sslSocket = createSSLSocket(socket, connection.getRemoteAddress());
            connection.setAttribute(PLAIN_SOCKET_ATTRIBUTE, socket);

            ((SocketConnection) connection).setSocket(sslSocket);

            return (C) connection;
        } catch (Exception ex) {
            throw new OperationException(ex);
        }
    }

    @Override
    public <C> C unprotect(
            Connection connection
    ) throws OperationException {
        try {
            Socket socket = ((SocketConnection) connection).getSocket();
            if (!(socket instanceof SSLSocket)) {
                return (C) connection;
            }

            Socket plainSocket = (Socket) connection.removeAttribute(PLAIN_SOCKET_ATTRIBUTE);
            if (plainSocket == null) {
                throw new OperationException(decodedStrings[8]);
            }

            if (!autoClose && shutdownSSL) {
                IOTools.close(socket);
            }

            ((SocketConnection) connection).setSocket(plainSocket);

            return (C) connection;
        } catch (IOException ex) {
            throw new OperationException(ex);
        }
    }

    /**
     * Returns SSLContext instance.
     *
     * @return SSLContext instance.
     */
    public SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Sets SSLContext instance.
     *
     * @param sslContext SSLContext instance.
     */
    public void setSslContext(SSLContext sslContext) {
        Assert.notNull(sslContext);

        this.sslContext = sslContext;
    }

    /**
     * Returns cipher suite names.
     *
     * @return cipher suite names.
     */
    public String[] getCipherSuites() {
        return cipherSuites;
    }

    /**
     * Sets cipher suite names.
     *
     * @param cipherSuites cipher suite names.
     */
    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    /**
     * Returns names of protocols.
     *
     * @return names of protocols.
     */
    public String[] getEnabledProtocols() {
        return enabledProtocols;
    }

    /**
     * Sets names of protocols.
     *
     * @param enabledProtocols names of protocols.
     */
    public void setEnabledProtocols(String[] enabledProtocols) {
        this.enabledProtocols = enabledProtocols;
    }

    /**
     * Returns whether or not client authentication is turned on.
     *
     * @return <code>true</code> if client authentication is turned on; <code>false</code> otherwise.
     */
    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    /**
     * Sets whether or not client authentication is turned on.
     *
     * @param needClientAuth whether or not client authentication is turned on.
     */
    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuth = needClientAuth;
    }

    /**
     * Returns whether or not client authentication is requested.
     *
     * @return <code>true</code> if client authentication is requested; <code>false</code> otherwise.
     */
    public boolean isWantClientAuth() {
        return wantClientAuth;
    }

    /**
     * Sets whether or not client authentication is requested.
     *
     * @param wantClientAuth whether or not client authentication is requested.
     */
    public void setWantClientAuth(boolean wantClientAuth) {
        this.wantClientAuth = wantClientAuth;
    }

    /**
     * Returns whether server or client mode should be used.
     *
     * @return <code>true</code> if client mode should be used; <code>false</code> if server mode should be used.
     */
    public boolean isUseClientMode() {
        return useClientMode;
    }

    /**
     * Sets whether server or client mode should be used.
     *
     * @param useClientMode whether client mode should be used.
     */
    public void setUseClientMode(boolean useClientMode) {
        this.useClientMode = useClientMode;
    }

    /**
     * Returns whether or not the underlying socket should be closed when the SSLSocket is closed.
     *
     * @return whether or not the underlying socket should be closed.
     */
    public boolean isAutoClose() {
        return autoClose;
    }

    /**
     * Sets whether or not the underlying socket should be closed when the SSLSocket is closed.
     *
     * @param autoClose whether or not the underlying socket should be closed.
     */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    /**
     * Returns whether SSL must be shutdown as per SSL specifications.
     *
     * @return whether SSL must be shutdown.
     */
    public boolean isShutdownSSL() {
        return shutdownSSL;
    }

    /**
     *  Sets whether SSL must be shutdown as per SSL specifications.
     *
     * @param shutdownSSL indicates whether SSL must be shutdown.
     */
    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    public String toString() {
        return decodedStrings[0] + sslContext + decodedStrings[4] + ArrayTools.toString(cipherSuites) + decodedStrings[7] + ArrayTools.toString(
                enabledProtocols) + decodedStrings[5] + needClientAuth + decodedStrings[2] + wantClientAuth + decodedStrings[1] + useClientMode + decodedStrings[3] + autoClose + decodedStrings[6] + shutdownSSL + '}';
    }

    private SSLSocket createSSLSocket(
            Socket socket,
            TransportAddress remoteAddress
    ) throws IOException {
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(
                socket,
                remoteAddress.getHost(),
                remoteAddress.getPort(),
                autoClose
        );

        setupSocket(sslSocket);

        return sslSocket;
    }

    private void setupSocket(
            SSLSocket sslSocket
    ) {
        if (cipherSuites != null && cipherSuites.length > 0) {
            sslSocket.setEnabledCipherSuites(cipherSuites);
        }
        if (enabledProtocols != null && enabledProtocols.length > 0) {
            sslSocket.setEnabledProtocols(enabledProtocols);
        }

        sslSocket.setNeedClientAuth(needClientAuth);
        if (!needClientAuth) {
            sslSocket.setWantClientAuth(wantClientAuth);
        }
        sslSocket.setUseClientMode(useClientMode);
    }

    private static final String[] decodedStrings;
    static {
        String[] strs = new String[9];
        strs[0] = decryptString(prepareChars(""));
        strs[1] = decryptString(prepareChars(""));
        strs[2] = decryptString(prepareChars(""));
        strs[3] = decryptString(prepareChars(""));
        strs[4] = decryptString(prepareChars(""));
        strs[5] = decryptString(prepareChars(""));
        strs[6] = decryptString(prepareChars(""));
        strs[7] = decryptString(prepareChars(""));
        strs[8] = decryptString(prepareChars(""));
        decodedStrings = strs;
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 55;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decryptString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 101; break;
                case 1: chars[i] ^= 13; break;
                case 2: chars[i] ^= 25; break;
                case 3: chars[i] ^= 38; break;
                default: chars[i] ^= 55;
            }
        }
        return new String(chars).intern();
    }
}
