/*
 * Event base class whose context is a ConnectionContext2; raise and dispatch both just run
 * iterateHandlers, and dispatchAs lets a subclass also reach handlers registered under a base
 * event class. getContext narrows the type inherited from ContextEvent so getTarget and dispatchAs
 * can use ConnectionContext2 methods.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.Collection;
import java.util.Iterator;

public abstract class TargetEvent extends ContextEvent {

    protected TargetEvent(ConnectionContext2 target){
        super(target);

    }

    @Override
    public ConnectionContext2 getContext(){
        return (ConnectionContext2)super.getContext();
    }

    public ConnectionContext2 getTarget(){
        return (ConnectionContext2)getContext();
    }


    public void dispatch(){
        iterateHandlers();
    }

    public void raise(){
        dispatch();
    }

    /** Hands the event to the handlers bound to the given class (a base class of this event). */
    protected void dispatchAs(Class eventClass){
        Collection handlers = getContext().getHandlers(eventClass);
        // No handlers bound to that class means nothing to do.
        if (handlers == null) {
            return;
        }
        // The loop stops as soon as a handler marks the event handled, so later handlers in the
        // collection are skipped.
        for (Iterator i = handlers.iterator(); i.hasNext() && !isHandled(); ) {
            accept((EventHandler) i.next());
        }
    }
}
