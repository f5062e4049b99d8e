/*
 * Handler contract that receives a ManagerConnectionsRequest with its context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SyncRequestHandler extends Request.RequestHandler {
	void handleSync(ManagerConnectionsRequest request, EventContext context)
	throws Request.RequestException;
}
