/*
 * Callback that receives a NoOpRequest; nothing it does changes the false that accept returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NoOpRequestHandler extends Request.RequestHandler {
    void handleNoOpRequest(NoOpRequest request, EventContext context) throws Request.RequestException;
}
