/*
 * Supplies the machine's events one at a time and accepts events posted back for later delivery.
 */
package com.elrorio.util.fsm;

public abstract interface EventSource {
    public abstract Event nextEvent()
            throws FSMException;

    public abstract void postEvent(Event paramEvent)
            throws FSMException;
}
