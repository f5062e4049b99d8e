/*
 * Event asking that key exchange begin on a connection. fire runs every handler and then requires
 * that one of them marked it handled.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class StartKeyExchangeRequest extends ContextEvent {

    public StartKeyExchangeRequest(ConnectionContext2 session) {
        super(session);
    }

    /**
     * Public here so any handler can mark the request as handled.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * A handler has to call setHandled during iterateHandlers; otherwise assertHandled fails the
     * fire, which declares HandleException.
     */
    public StartKeyExchangeRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StartKeyExchangeRequest event);
    }

}
