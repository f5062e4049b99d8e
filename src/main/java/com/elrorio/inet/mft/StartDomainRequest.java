/*
 * Carries one non-null Domain to a StartDomainRequestHandler. accept hands the request to the
 * handler, and onNotHandled turns a request that nobody took into RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the domain manager to start a domain.
 */
public class StartDomainRequest implements Request<StartDomainRequestHandler> {

    private final Domain domain;

    public StartDomainRequest(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Always returns true once the handler returns. A RequestException from the handler passes
     * straight through.
     */
    public boolean accept(StartDomainRequestHandler handler, EventContext context) throws RequestException {
        handler.handleStartDomainRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
