package com.elrorio.inet.vfs;

import com.elrorio.util.net.Connection;

/**
 * Interface for classes that can be notified when connections are opened, closed, or released.
 */
public interface ConnectionListener {

    /**
     * Invoked when a connection is opened.
     *
     * @param connection open connection
     * @throws ConnectionException if the connection cannot be established.
     */
    public void onOpen(Connection connection) throws ConnectionException;

    /**
     * Invoked when a connection is closed.
     *
     * @param connection connection being closed.
     */
    public void onClose(Connection connection);

    /**
     * Invoked when a connection is released.
     *
     * @param connection the connection being released.
     * @throws ConnectionException if the connection cannot be released.
     */
    public void onRelease(Connection connection) throws ConnectionException;

}
