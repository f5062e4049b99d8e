package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks whether the domain of the context may be used now; a paused domain rejects it.
 */
public class DomainActivityRequest implements Request<DomainActivityRequestHandler> {

    public boolean accept(DomainActivityRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        // Always false, whatever the handler did; only an exception from it reaches the caller.
        return false;
    }

    public void onNotHandled() throws Request.RequestException {
    }
}
