/*
 * Event context that owns one Connection and closes it on request. When bound, it answers a
 * BroadcastEvent by adding itself as the event's listener and a NotificationEvent by calling
 * reset. reset closes the connection once, dispatches the closed events, then detaches from the
 * enclosing context and clears its handlers and attributes.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class ConnectionContext extends CommonEventContext implements ConnectionContext2 {

    protected volatile Connection connection;
    protected volatile boolean closed;

    public ConnectionContext(EventContext parent, Connection connection, boolean bind) {
        super("", parent);
        setConnection(connection);
        if (bind) {
            bindEvents();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public void handle(BroadcastEvent evt) {
        evt.addListener(this);
    }

    public void handle(NotificationEvent evt) {
        reset();
    }

    public void reset() {
        // The flag is tested and set under the monitor so only the first caller tears down; the
        // teardown itself runs outside it, and later calls return at once.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        connection.close();

        new ConnectionClosedEvent(this).dispatch();
        new SessionClosedEvent(this).dispatch();

        unbindEvents();
        clearHandlers();
        clearAttributes();
        System.gc();
    }

    public boolean isClosed() {
        return closed;
    }

    protected void bindEvents() {
        // Without an enclosing context there is nothing to bind to, so binding is skipped.
        if (getEnclosedContext() == null) {
            return;
        }
        getEnclosedContext().bind(BroadcastEvent.class, this);
        getEnclosedContext().bind(NotificationEvent.class, this);
    }

    protected void unbindEvents() {
        if (getEnclosedContext() == null) {
            return;
        }
        getEnclosedContext().unbind(BroadcastEvent.class, this);
        getEnclosedContext().unbind(NotificationEvent.class, this);
    }
}
