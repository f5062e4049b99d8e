/*
 * Listens for incoming TCP connections on a ServerSocket that the constructor creates and binds at
 * once, so a busy port makes construction fail with an IOException. Each openConnection call
 * blocks in accept, applies the optional send buffer size to the accepted socket and wraps it in a
 * SocketConnection. The timeout methods map straight onto the server's SO_TIMEOUT. close, which
 * finalize also calls, shuts the server socket and ends any pending accept.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class PassiveSocketConnector implements Connector {

    /**
     * Backlog passed to bind: the requested length of the queue of connections not yet accepted.
     */
    private static final int BACK_LOG = 5;

    private final ServerSocket server;

    private final Integer sendBufferSize;

    private static final String bufferSizeMessage = decode(toChars(""));

    public PassiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize,
                                  Integer sendBufferSize) throws IOException {
        Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, bufferSizeMessage);
        this.sendBufferSize = sendBufferSize;

        server = new ServerSocket();
        // Set on the server before bind so that accepted sockets inherit it; sizes above 64 KB
        // only take effect this way.
        if (receiveBufferSize != null) {
            server.setReceiveBufferSize(receiveBufferSize);
        }
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), BACK_LOG);
    }

    public PassiveSocketConnector(String address, int port, Integer receiveBufferSize,
                                  Integer sendBufferSize) throws IOException {
        this(InetAddress.getByName(address), port, receiveBufferSize, sendBufferSize);
    }

    public String getAddress() {
        return server.getInetAddress().getHostAddress();
    }

    /**
     * Returns the port actually bound, so a port of 0 at construction gives the one the system
     * chose.
     */
    public int getPort() {
        return server.getLocalPort();
    }

    public long getTimeout() throws IOException {
        return server.getSoTimeout();
    }

    /**
     * Zero makes accept wait forever; otherwise accept throws SocketTimeoutException after that
     * many milliseconds.
     */
    public void setTimeout(long timeout) throws IOException {
        server.setSoTimeout((int) timeout);
    }

    public Connection openConnection() throws IOException {
        Socket socket = server.accept();
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize);
        }
        return new SocketConnection(socket);
    }

    /**
     * Exceptions are ignored, so repeated calls, such as from finalize after an explicit close,
     * raise nothing.
     */
    public void close() {
        try {
            server.close();
        } catch (Exception e) {
            // empty
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
