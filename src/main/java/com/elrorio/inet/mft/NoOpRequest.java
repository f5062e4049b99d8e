/*
 * A request with no data: accept calls the handler yet returns false, and onNotHandled does
 * nothing, so an unhandled no-op raises no error.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NoOpRequest implements Request<NoOpRequestHandler> {

    public boolean accept(NoOpRequestHandler handler, EventContext context) throws RequestException {
        handler.handleNoOpRequest(this, context);
        return false;
    }

    public void onNotHandled() throws RequestException {
        // ignore
    }
}
