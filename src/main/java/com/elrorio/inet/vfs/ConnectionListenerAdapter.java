package com.elrorio.inet.vfs;

import com.elrorio.util.net.Connection;

/**
 * Adapter class for the {@link ConnectionListener} interface.
 *
 *
 * @see ConnectionListener
 */
public class ConnectionListenerAdapter implements ConnectionListener {

    /**
     * Invoked when a connection is opened.
     *
     * @throws ConnectionException if it cannot be established.
     */
    public void onOpen(Connection connection) throws ConnectionException {
    }

    /**
     * Invoked when a connection is closed.
     */
    public void onClose(Connection connection) {
    }

    /**
     * Invoked when a connection is released.
     *
     * @throws ConnectionException if the connection cannot be released.
     */
    public void onRelease(Connection connection) throws ConnectionException {
    }

}
