/*
 * Handler contract that receives a FailoverSyncStateRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FailoverSyncStateRequestHandler extends Request.RequestHandler {
    void handleFailoverSyncStateRequest(FailoverSyncStateRequest request, EventContext context) throws Request.RequestException;
}
