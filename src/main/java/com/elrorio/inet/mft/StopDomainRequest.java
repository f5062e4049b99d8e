/*
 * Asks for a stop by domain name only, while the start request carries a whole Domain. The name
 * must be non-null. accept forwards the request to the handler and reports it handled, and
 * onNotHandled raises RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the domain manager to stop a domain.
 */
public class StopDomainRequest implements Request<StopDomainRequestHandler> {

    private final String name;

    public StopDomainRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean accept(StopDomainRequestHandler handler, EventContext context) throws RequestException {
        handler.handleStopDomainRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
