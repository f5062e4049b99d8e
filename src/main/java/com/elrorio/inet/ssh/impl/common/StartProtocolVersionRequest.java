/*
 * Event asking that protocol version exchange start for a connection. It is dispatched through an
 * EventContext but also holds the non-null connection context. fire runs all handlers and then
 * requires that one of them marked the request handled.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class StartProtocolVersionRequest extends AbstractEvent {

    /**
     * The event context routes the event, while session names the connection it concerns; only
     * session is null-checked here.
     */
    public StartProtocolVersionRequest(EventContext context, ConnectionContext2 session) {
        super(context);
        Assert.notNull(session);
        this.session = session;
    }

    public ConnectionContext2 getSession() {
        return session;
    }

    /**
     * Public here so any handler can mark the request handled.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this so a call can be chained after firing. It fails through assertHandled when no
     * handler called setHandled.
     */
    public StartProtocolVersionRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each registered handler must implement Handler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private final ConnectionContext2 session;

    public interface Handler extends EventHandler {
        void handle(StartProtocolVersionRequest event);
    }

}
