package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the licence whether a licensed operation is allowed: a handler that refuses throws.
 */
public class NoOpRequest2 implements Request<NoOpRequestHandler2> {

    /**
     * Returns false whatever the handler did; only a thrown exception refuses.
     */
    public boolean accept(NoOpRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handleNoOpRequest2(this, context);
        return false;
    }

    /**
     * Does nothing, so with no handler the operation is not refused.
     */
    public void onNotHandled() throws RequestException {
    }
}
