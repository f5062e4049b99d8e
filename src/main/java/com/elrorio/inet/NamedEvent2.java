/*
 * Context event with a name and parameter text; fire runs its handlers and then asserts it was
 * handled, and toString joins name and parameters with a space.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public abstract class NamedEvent2 extends ContextEvent {

    protected NamedEvent2 (ConnectionContext2 job) {
        super(job);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void fire() throws HandleException {
        iterateHandlers();
        assertHandled();
    }

    public abstract String getName();

    public abstract String getParametersString();

    @Override
    public String toString() {
        return getName() + " " + getParametersString();
    }

}
