/*
 * Wraps a non-null domain name for a DeleteDomainRequestHandler. If no handler takes the request,
 * it throws RequestNotHandledException rather than passing silently.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the domain manager to delete a domain.
 */
public class DeleteDomainRequest implements Request<DeleteDomainRequestHandler> {

    private final String name;

    public DeleteDomainRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean accept(DeleteDomainRequestHandler handler, EventContext context) throws RequestException {
        handler.handleDeleteDomainRequest(this, context);
        // True whenever the handler returns without throwing; the handler's outcome is not
        // otherwise reported.
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
