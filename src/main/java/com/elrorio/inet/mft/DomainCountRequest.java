/*
 * Carries one fixed count to a DomainCountRequestHandler; accept always returns false, and
 * onNotHandled raises nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Tells the server how many domains there are before one is added.
 */
public class DomainCountRequest implements Request<DomainCountRequestHandler> {

    private final int count;

    public DomainCountRequest(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public boolean accept(DomainCountRequestHandler handler, EventContext context) throws RequestException {
        handler.handleDomainCountRequest(this, context);
        // False whatever the handler did; a RequestException thrown by the handler still leaves
        // accept uncaught.
        return false;
    }

    public void onNotHandled() throws RequestException {
    }
}
