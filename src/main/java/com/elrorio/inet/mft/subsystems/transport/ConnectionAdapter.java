/*
 * Adapts a com.elrorio.util.net.Connection to the inet Connection interface. It exposes the host
 * and port of the wrapped connection's remote and local addresses, and passes close and isClosed
 * straight through. The timeout always reads as 0, while setting a timeout or asking for either
 * stream is refused with an IOException. Equality and hash code follow the wrapped connection.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectionAdapter implements Connection {

    private final com.elrorio.util.net.Connection connection;

    public ConnectionAdapter(com.elrorio.util.net.Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public String getRemoteAddress() {
        return connection.getRemoteAddress().getHost();
    }

    public int getRemotePort() {
        return connection.getRemoteAddress().getPort();
    }

    public String getLocalAddress() {
        return connection.getLocalAddress().getHost();
    }

    public int getLocalPort() {
        return connection.getLocalAddress().getPort();
    }

    /**
     * Always returns 0 and never asks the wrapped connection.
     */
    public long getTimeout() throws IOException {
        return 0;
    }

    /**
     * setTimeout, getInputStream and getOutputStream all throw an IOException with the same
     * message, so callers cannot do stream I/O through this adapter.
     */
    public void setTimeout(long timeoutMillis) throws IOException {
        throw new IOException(lookupStrings[1]);
    }

    public InputStream getInputStream() throws IOException {
        throw new IOException(lookupStrings[1]);
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException(lookupStrings[1]);
    }

    public void close() {
        connection.close();
    }

    public boolean isClosed() {
        return connection.isClosed();
    }

    /**
     * Two adapters are equal only when both are exactly ConnectionAdapter and their wrapped
     * connections are equal, which matches hashCode delegating to the wrapped connection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        ConnectionAdapter that = (ConnectionAdapter) o;

        if (!connection.equals(that.connection)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return connection.hashCode();
    }

    @Override
    public String toString() {
        return (lookupStrings[0]) + connection + ('}');
    }

    /**
     * Index 0 is the toString prefix, and index 1 is the message of the refusal exceptions.
     */
    private static final String[] lookupStrings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };


    private static char[] encodeChars(String value) {
        char chs[] = value.toCharArray();
        if (chs.length < 2)
            chs[0] ^=';';
        return chs;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5, and the
     * resulting string is interned.
     */
    private static String decodeString(char[] chs) {
        for (int i = 0, length = chs.length; i < length; i++) {
            char value = chs[i];
            switch (i % 5) {
                case 0:
                    value ^= 80;
                    break;
                case 1:
                    value ^= 127;
                    break;
                case 2:
                    value ^= 21;
                    break;
                case 3:
                    value ^= 115;
                    break;
                default:
                    value ^= 59;
            }
            chs[i] = value;
        }
        return new String(chs).intern();
    }
}
