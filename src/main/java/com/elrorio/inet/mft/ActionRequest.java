/*
 * A request carrying no data that passes itself to an ActionRequestHandler's handle method and
 * reports being unhandled by throwing RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ActionRequest implements Request<ActionRequestHandler> {
    public boolean accept(ActionRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }
}
