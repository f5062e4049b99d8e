/*
 * Event that carries a non-null ConnectionContext2 payload; dispatch passes it to each registered
 * handler, which must implement DataEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResultEvent extends AbstractEvent
{
    public ResultEvent(EventContext eventContext, ConnectionContext2 payload)
    {
        super(eventContext);
        // A null payload is rejected here, so getPayload never returns null.
        Assert.notNull(payload);
        this.payload = payload;
    }


    public ConnectionContext2 getPayload()
    {
        return payload;
    }


    public void dispatch()
    {
        iterateHandlers();
    }


    /**
     * A handler of any other type fails this cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((DataEventHandler)handler).handle(this);
    }


    private final ConnectionContext2 payload;
}
