/*
 * Holds the host, port, timeouts, socket options, proxy settings and incoming window bounds for
 * one connection, and turns them into a connected Socket. The shorter constructors chain down to
 * the full one, filling in defaults. createSocket picks a proxied or direct TimedSocket by whether
 * proxyHost is set, then applies the read timeout and the optional socket options. Some setters
 * check their ranges with Assert, while the constructors check only that host is non-null.
 */
package com.elrorio.inet.util;

import com.elrorio.inet.ssh.connection.channels.IncomingWindow;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;

public class ConnectionParameters implements Serializable {
    /**
     * Zero, which setSoTimeout on a Socket treats as no read timeout.
     */
    public static final long INFINITE_TIMEOUT = 0;

    /**
     * -1 is handed to TimedSocket in place of an explicit buffer size.
     */
    private static final int DEFAULT_BUFFER_SIZE = -1;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decryptString(decryptChars(""));

    private String host;
    private int port;
    private long connectionTimeout;
    private long soTimeout;         // milliseconds
    private int sendBuffer;
    private int receiveBuffer;
    /**
     * Null means setTrafficClass is not called and the socket keeps its own default.
     */
    private Integer trafficClass;
    /**
     * Null means setTcpNoDelay is not called.
     */
    private Boolean tcpNoDelay;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    private long minIncomingWindowSize;
    private long maxIncomingWindowSize;

    /**
     * The only constructor that assigns fields; every other constructor ends here, and host must
     * be non-null.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType, long minIncomingWindowSize, long maxIncomingWindowSize) {
        Assert.notNull(host);
        this.host = host;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.soTimeout = soTimeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
        this.minIncomingWindowSize = minIncomingWindowSize;
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    /**
     * Takes the incoming window bounds from IncomingWindow's MIN_WINDOW_SIZE and MAX_WINDOW_SIZE.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, trafficClass, tcpNoDelay, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType, IncomingWindow.MIN_WINDOW_SIZE, IncomingWindow.MAX_WINDOW_SIZE);
    }

    /**
     * Uses connectionTimeout as the read timeout too and passes the default buffer sizes, which
     * matter only for direct sockets anyway.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
        this(host, port, connectionTimeout, connectionTimeout, DEFAULT_BUFFER_SIZE, DEFAULT_BUFFER_SIZE, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    /**
     * Copies every field; the shared String, Integer and Boolean values are immutable, so changing
     * one object does not affect the other.
     */
    public ConnectionParameters(ConnectionParameters source) {
        this(source.host, source.port, source.connectionTimeout, source.soTimeout, source.sendBuffer, source.receiveBuffer, source.trafficClass, source.tcpNoDelay, source.proxyHost, source.proxyPort, source.proxyUserId, source.proxyPassword, source.proxyType, source.minIncomingWindowSize, source.maxIncomingWindowSize);
    }

    /**
     * Leaves trafficClass and tcpNoDelay null, so those socket options stay untouched.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, int receiveBuffer, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, null, null, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    /**
     * Without a proxy host, proxyPort 1080 and DEFAULT_PROXY_TYPE are stored but never used,
     * because useProxy tests only proxyHost.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, int sendBuffer, int receiveBuffer) {
        this(host, port, connectionTimeout, connectionTimeout, sendBuffer, receiveBuffer, null, DEFAULT_PROXY_PORT, null, null, DEFAULT_PROXY_TYPE);
    }

    public ConnectionParameters(String host, int port, long connectionTimeout) {
        this(host, port, connectionTimeout, DEFAULT_BUFFER_SIZE, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Both timeouts are 0 and both buffers -1.
     */
    public ConnectionParameters(String host, int port) {
        this(host, port, INFINITE_TIMEOUT);
    }

    public ConnectionParameters(String host, int port, int sendBuffer, int receiveBuffer) {
        this(host, port, INFINITE_TIMEOUT, sendBuffer, receiveBuffer);
    }

    public void setMinIncomingWindowSize(long minIncomingWindowSize) {
        this.minIncomingWindowSize = minIncomingWindowSize;
    }

    public long getMinIncomingWindowSize() {
        return minIncomingWindowSize;
    }

    public void setMaxIncomingWindowSize(long maxIncomingWindowSize) {
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    public long getMaxIncomingWindowSize() {
        return maxIncomingWindowSize;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // Unlike the constructor, this setter validates with isValidString rather than notNull.
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Accepts 0 through 65535 inclusive.
        Assert.inRangeInclusive(port, 0L, 65535L, labels[0]);
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Negative timeouts are rejected, and 0 equals INFINITE_TIMEOUT.
        Assert.greaterOrEqual(connectionTimeout, 0L, labels[1]);
        this.connectionTimeout = connectionTimeout;
    }

    public Integer getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(Integer trafficClass) {
        this.trafficClass = trafficClass;
    }

    public long getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(long soTimeout) {
        Assert.greaterOrEqual(soTimeout, 0L, labels[15]);
        this.soTimeout = soTimeout;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public int getSendBuffer() {
        return sendBuffer;
    }

    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public int getReceiveBuffer() {
        return receiveBuffer;
    }

    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * The options are applied after TimedSocket returns, so they affect reads and writes but not
     * the connect step itself.
     */
    public Socket createSocket() throws IOException {
        Socket socket = useProxy() ? createProxySocket() : createPlainSocket();
        initSocket(socket);
        return socket;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(labels[7]).append(host).append('\'');
        sb.append(labels[13]).append(port);
        sb.append(labels[3]).append(connectionTimeout);
        sb.append(labels[5]).append(soTimeout);
        sb.append(labels[10]).append(sendBuffer);
        sb.append(labels[2]).append(receiveBuffer);
        sb.append(labels[12]).append(trafficClass);
        sb.append(labels[8]).append(tcpNoDelay);
        sb.append(labels[9]).append(proxyHost).append('\'');
        sb.append(labels[11]).append(proxyPort);
        sb.append(labels[14]).append(proxyUserId).append('\'');
        // The password is masked as four asterisks, or printed as null when none is set.
        sb.append(labels[6]).append(proxyPassword == null ? null : "****").append('\'');
        sb.append(labels[4]).append(proxyType).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only a non-null proxyHost selects the proxy; proxy port, user, password and type alone have
     * no effect.
     */
    private boolean useProxy() {
        return proxyHost != null;
    }

    /**
     * The buffer sizes are not passed on this path.
     */
    private Socket createProxySocket() throws IOException {
        return TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    private Socket createPlainSocket() throws IOException {
        return TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
    }

    private void initSocket(Socket socket) throws SocketException {
        // Narrowed to int because Socket.setSoTimeout takes int milliseconds.
        socket.setSoTimeout((int) soTimeout);
        if (trafficClass != null) {
            socket.setTrafficClass(trafficClass);
        }
        if (tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
    }

    private static char[] decryptChars(java.lang.String cryptedString) {
            char[] result = cryptedString.toCharArray();
            // Only a one-character string gets this extra XOR before decryptString runs.
            if(result.length < 2) { // single-character strings get an extra mask
                result[0] ^= 40;
            }
            return result;
        }

        private static java.lang.String decryptString(char[] cryptedChars) {
            int count = cryptedChars.length;
            for(int i = 0; i < count; ++i) {
                // Each char is XORed with one of five values picked by its index mod 5.
                cryptedChars[i] ^= ((i % 5) == 0) ? 111 : ((i % 5) == 1) ? 47 : ((i % 5) == 2) ? 18 : ((i % 5) == 3) ? 59 : 40;
            }
            return new java.lang.String(cryptedChars).intern();
    }

    /**
     * toString uses entries 2 to 14 as field prefixes, and the setters pass entries 0, 1 and 15 to
     * their assertions.
     */
    private static final String[] labels = {
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars(""))
    };
}
