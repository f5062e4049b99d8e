package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event whose handlers supply a <tt>ManagedConnector</tt>.
 */
public class ResponseEvent extends AbstractEvent {

    private ManagedConnector result;

    /**
     * Creates a <tt>ResponseEvent</tt> with specified arguments.
     *
     * @param context an event context to be used for this event.
     */
    public ResponseEvent(EventContext context) {
        super(context);
    }

    /**
     * Returns the connector set by a handler.
     *
     * @return the connector set by a handler.
     */
    public ManagedConnector getResult() {
        return result;
    }

    /**
     * Sets the connector and marks this event as handled.
     *
     * @param connector the connector to use.
     */
    public void setResult(ManagedConnector connector) {
        Assert.notNull(connector);
        this.result = connector;
        setHandled();
    }

    public ResponseEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler2) handler).onResponseEvent(this);
    }
}
