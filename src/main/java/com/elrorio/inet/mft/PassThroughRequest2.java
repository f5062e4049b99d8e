package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the licence whether a licensed operation is allowed: a handler that refuses throws.
 */
public class PassThroughRequest2 implements Request<ActionHandler> {

    /**
     * Returns false whatever the handler did; only a thrown exception refuses.
     */
    public boolean accept(ActionHandler requestHandler, EventContext eventContext) throws RequestException {
        requestHandler.handlePassThroughRequest2(this, eventContext);
        return false;
    }

    /**
     * Does nothing, so with no handler the operation is not refused.
     */
    public void onNotHandled() throws RequestException {
    }
}
