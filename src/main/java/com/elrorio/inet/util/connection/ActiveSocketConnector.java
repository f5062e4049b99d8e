/*
 * Opens outgoing TCP connections to one fixed remote address and port and wraps each new Socket in
 * a SocketConnection. The constructors check and store the endpoint, an optional local address and
 * port, optional buffer sizes and a connect timeout; the shorter ones chain down to the first,
 * with no local binding and a zero timeout. Each openConnection call builds a fresh socket and
 * applies the options before connecting. If binding to the configured local port fails, it retries
 * once with a port the system assigns. No socket is kept between calls.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class connects to the remote peer using a {@link Socket} and returns a {@link SocketConnection}.
 */
public final class ActiveSocketConnector implements Connector {

    private final InetAddress address;

    private final int port;

    private final InetAddress localAddress;

    private final int localPort;

    /**
     * Null here and in receiveBufferSize leaves the system default in place; a non-null value must
     * be positive, as the constructor checks.
     */
    private final Integer sendBufferSize;

    private final Integer receiveBufferSize;

    /**
     * Connect timeout in milliseconds, never negative; zero makes Socket.connect wait without
     * limit. Of all the fields, only this one can change after construction.
     */
    private long timeout;

    private static final String[] errorMessages = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    public ActiveSocketConnector(InetAddress address, int port, InetAddress localAddress, int localPort,
                                 long timeout, Integer receiveBufferSize, Integer sendBufferSize) {
        Assert.notNull(address);
        this.address = address;

        // The port is checked against the exclusive bounds 0 and 65536.
        Assert.inRangeExclusive(port, 0L, 65536L, errorMessages[2] + port);
        this.port = port;

        // Neither local value is checked; a null localAddress makes connect skip the explicit
        // bind, so localPort then has no effect.
        this.localAddress = localAddress;
        this.localPort = localPort;

        Assert.isTrue(receiveBufferSize == null || receiveBufferSize > 0, errorMessages[1]);
        this.receiveBufferSize = receiveBufferSize;

        Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, errorMessages[1]);
        this.sendBufferSize = sendBufferSize;
        // Going through setTimeout gives the constructor the same non-negative check as later
        // changes.
        setTimeout(timeout);
    }

    public ActiveSocketConnector(String address, int port, String localAddress, int localPort,
                                 long timeout, Integer receiveBufferSize, Integer sendBufferSize)
            throws UnknownHostException {
        // Name resolution happens here and may throw UnknownHostException; a null local name stays
        // null instead of being resolved.
        this(InetAddress.getByName(address), port, localAddress != null ? InetAddress.getByName(localAddress) : null,
                localPort, timeout, receiveBufferSize, sendBufferSize);
    }

    public ActiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize) {
        this(address, port, null, 0, 0L, receiveBufferSize, sendBufferSize);
    }

    public ActiveSocketConnector(String address, int port, Integer receiveBufferSize, Integer sendBufferSize)
            throws IOException {
        this(InetAddress.getByName(address), port, receiveBufferSize, sendBufferSize);
    }

    public ActiveSocketConnector(String address, int port) throws IOException {
        this(address, port, null, null);
    }

    public String getAddress() {
        return address.getHostAddress();
    }

    public int getPort() {
        return port;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, errorMessages[0]);
        this.timeout = timeout;
    }

    public Connection openConnection() throws IOException {
        Socket socket = connect();
        return new SocketConnection(socket);
    }

    /**
     * Nothing to release, because each connection owns its own socket and this object keeps none.
     */
    public void close() {
        // empty
    }

    /**
     * If the first attempt throws BindException, for example because localPort 5000 is already in
     * use, a second attempt uses port 0 so the system picks a free port; any other IOException, or
     * a second BindException, reaches the caller.
     */
    private Socket connect() throws IOException {
        try {
            return connect(localPort);
        } catch (BindException e) {
            // try again with a system assigned local port
            return connect(0);
        }
    }

    private Socket connect(int localPort) throws IOException {
        Socket socket = new Socket();
        // Address reuse only takes effect if it is set before bind, so it comes first.
        socket.setReuseAddress(true);

        // Buffer sizes go in before connect because a receive buffer above 64 KB only affects the
        // TCP window when it is set before the connection is established.
        if (receiveBufferSize != null) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (localAddress != null) {
            socket.bind(new InetSocketAddress(localAddress, localPort));
        }
        socket.connect(new InetSocketAddress(address, port), (int)timeout);

        return socket;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys picked by its index modulo 5, so index 7 uses the
     * remainder-2 key 29; the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
