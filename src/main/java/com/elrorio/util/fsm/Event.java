/*
 * Visitor-style event whose accept receives a handler bounded by HandlerBase together with the
 * source it came from.
 */
package com.elrorio.util.fsm;

public abstract class Event<H extends Event.HandlerBase> {
    public abstract void accept(H paramH, EventSource paramEventSource)
            throws FSMException;

    public static abstract interface HandlerBase {
    }

    public static int count = 0;
}
