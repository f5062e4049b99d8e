/*
 * An event hands itself to a handler of type H, together with an EventContext.
 */
package com.elrorio.util.event;

public interface Event<H extends Event.EventHandler> {

    void accept(H handler, EventContext context);

    public interface EventHandler {
    }
}
