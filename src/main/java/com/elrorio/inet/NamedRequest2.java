/*
 * Immutable request carrying a name, a priority and a retry flag, dispatched by passing itself to
 * a NamedRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedRequest2 implements Request<NamedRequestHandler> {

    private final String name;
    private final int priority;
    private final boolean retryable;

    public NamedRequest2(String name, int priority, boolean retryable) {
        Assert.notNull(name);
        this.name = name;
        this.priority = priority;
        this.retryable = retryable;
    }

    public boolean accept(NamedRequestHandler handler, EventContext ec)
            throws Request.RequestException {
        // A RequestException from the handler propagates; otherwise accept returns false on every
        // call.
        handler.handle(this, ec);
        return false;
    }

    /**
     * Does nothing, so an unhandled request neither throws nor has any effect.
     */
    public void onNotHandled() throws Request.RequestException {
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
