package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream to a peer, with its local and remote addresses.
 */
public interface Connection {

    String getLocalAddress();

    int getLocalPort();

    String getRemoteAddress();

    int getRemotePort();

    long getTimeout() throws IOException;

    void setTimeout(long timeout) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * close declares no checked exception, so callers need not handle a failing close; isClosed
     * reports the state.
     */
    void close();

    boolean isClosed();
}
