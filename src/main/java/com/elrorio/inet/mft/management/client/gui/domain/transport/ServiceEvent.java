/*
 * Event that a caller builds for one service descriptor and dispatches to the bound handlers; a
 * handler that recognises the descriptor answers with setSettings, and the caller reads the answer
 * from getSettings on the returned event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the transport handlers for the table row of a service descriptor. */
public class ServiceEvent extends AbstractEvent {

    private final ServiceDescriptor descriptor;
    /**
     * Null until a handler answers; if several answer, the last call to setSettings wins.
     */
    private ServiceInfo settings;

    public ServiceEvent(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceInfo getSettings() {
        return settings;
    }

    public void setSettings(ServiceInfo settings) {
        Assert.notNull(settings);
        this.settings = settings;
        // Storing a row is what marks the event handled; a handler that only looks at the
        // descriptor leaves it unhandled.
        setHandled();
    }

    public ServiceEvent dispatch() {
        iterateHandlers();
        // Returns this so the call chains, as in new ServiceEvent(context,
        // d).dispatch().getSettings().
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event must implement TransportEventHandler, as the cast
     * requires.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransportEventHandler) handler).handleResult(this);
    }
}
