/*
 * Wraps a management client's message connection, passing each connection method through to it
 * unchanged. It adds per-connection state: the Administrator who logged in and the time of the
 * last statistics request. A null administrator means not logged in, and assertAuthenticated lets
 * callers refuse work until setAuthenticated has stored one.
 */
package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.TransportAddress;

import java.util.Iterator;

/**
 * A management client's connection as the server sees it: the message connection, with the
 * administrator who logged in on it and the time of its last statistics request.
 */
public class ManagementConnection implements AsyncMessageConnection<Message> {

    private final AsyncMessageConnection<Message> connection;
    /**
     * Volatile so a value set by one thread is seen by others without locking; null until
     * setAuthenticated is called.
     */
    private volatile Administrator administrator;
    /**
     * Zero until setLastStatisticsDate is first called; the class only stores the number and gives
     * it no meaning of its own.
     */
    private volatile long lastStatisticsDate;

    public ManagementConnection(AsyncMessageConnection<Message> connection) {
        this.connection = connection;
    }

    public void assertAuthenticated() throws NotAuthenticatedException {
        if (administrator == null) {
            // Checked, so callers must handle the not-logged-in case explicitly.
            throw new NotAuthenticatedException();
        }
    }

    public void setAuthenticated(Administrator administrator) {
        // Passing null makes the connection unauthenticated again.
        this.administrator = administrator;
    }

    public Administrator getAdministrator() {
        return administrator;
    }

    public long getLastStatisticsDate() {
        return lastStatisticsDate;
    }

    public void setLastStatisticsDate(long lastStatisticsDate) {
        this.lastStatisticsDate = lastStatisticsDate;
    }

    public void start(Listener<Message> listener) throws ConnectionException {
        connection.start(listener);
    }

    public void write(Message message) throws ConnectionException {
        connection.write(message);
    }

    public long getCreationTime() {
        return connection.getCreationTime();
    }

    public TransportAddress getLocalAddress() {
        return connection.getLocalAddress();
    }

    public TransportAddress getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    public <T> T getAttribute(Object key) {
        return connection.getAttribute(key);
    }

    public <T> void setAttribute(Object key, T value) {
        connection.setAttribute(key, value);
    }

    public <T> T removeAttribute(Object key) {
        return connection.removeAttribute(key);
    }

    public Iterator getAttributesIterator() {
        return connection.getAttributesIterator();
    }

    public boolean isClosed() {
        return connection.isClosed();
    }

    public void close() {
        connection.close();
    }

    public static class NotAuthenticatedException extends Exception {
    }
}
