/*
 * Event fired on a connection context when the peer's protocol version has been received. It
 * carries that non-null version to registered handlers.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.TargetEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ProtocolVersionReceivedEvent extends TargetEvent {

    public ProtocolVersionReceivedEvent(ConnectionContext2 session, ProtocolVersion version) {
        super(session);
        Assert.notNull(version);
        this.version = version;
    }

    public ProtocolVersion getVersion() {
        return version;
    }

    /**
     * Casts each handler to Handler, so any handler registered for this event must implement that
     * interface or the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private final ProtocolVersion version;

    public interface Handler extends EventHandler {
        void handle(ProtocolVersionReceivedEvent event);
    }

}
