/*
 * Carries a Transfer reply through a chain of handlers. execute runs every registered handler and
 * then calls assertHandled, so by that point some handler should have called setReply, which both
 * stores the reply and marks the event handled.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ReplyEvent2 extends AbstractEvent {
    private Transfer reply;

    public ReplyEvent2(EventContext context) {
        super(context);
    }

    public Transfer getReply() {
        return this.reply;
    }

    public void setReply(Transfer reply) {
        Assert.notNull(reply);
        this.reply = reply;
        setHandled();
    }

    public ReplyEvent2 execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to ReplyEventHandler2, so a handler of any other type registered for
     * this event fails with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ReplyEventHandler2)handler).handle(this);
    }
}
