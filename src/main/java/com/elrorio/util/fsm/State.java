/*
 * Base state that handles an event by double dispatch: onEvent passes the state itself to the
 * event's accept, so the event chooses the handling. NullState ignores every event.
 */
package com.elrorio.util.fsm;

public abstract class State
        implements Event.HandlerBase {

    public void onEvent(Event event, EventSource eventSource)
            throws FSMException {
        event.accept(this, eventSource);
    }

    public static class NullState extends State {

        public void onEvent(Event event, EventSource eventSource) {
        }
    }
}
