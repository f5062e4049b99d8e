/*
 * Event for a connection whose incoming packet failed its MAC check. Dispatch reaches each handler
 * through accept, which casts the handler to the nested Handler type and calls its handle method.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.TargetEvent;
import com.elrorio.util.event.EventHandler;

/** Tells the transport that an incoming packet failed its MAC check. */
public class InvalidMacEvent extends TargetEvent {

    public InvalidMacEvent(ConnectionContext2 connection) {
        super(connection);
    }

    public ConnectionContext2 getConnection() {
        return getTarget();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(InvalidMacEvent event);
    }
}
