package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Tells the handlers of a connection that a message (a reply, a response) was sent on it.
 * Handlers bound to this class also get the events of its subclasses.
 */
public class TargetEvent2 extends TargetEvent {

    /**
     * The message that was sent; handlers read it through getTarget2.
     */
    private final NamedEvent2 target2;

    public TargetEvent2(ConnectionContext2 context, NamedEvent2 target2) {
        super(context);
        this.target2 = target2;
    }

    public NamedEvent2 getTarget2() {
        return target2;
    }

    /**
     * Same as dispatch().
     */
    public void fire() {
        dispatch();
    }

    /** Also reaches the handlers of TargetEvent2 with the events of its subclasses. */
    @Override
    public void dispatch() {
        // Without this, subclasses such as ReplySentEvent would not reach handlers bound to
        // TargetEvent2.
        dispatchAs(TargetEvent2.class);
    }

    /**
     * Handlers must implement SenderEventHandler, or this cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SenderEventHandler) handler).onEvent(this);
    }
}
