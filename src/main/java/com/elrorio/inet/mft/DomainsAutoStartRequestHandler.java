/*
 * Handler contract for auto-start requests. Its method declares no checked exception, which lets
 * DomainsAutoStartRequest.accept omit a throws clause.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainsAutoStartRequestHandler extends Request.RequestHandler {
	void handleDomainsAutoStart(DomainsAutoStartRequest startRequest, EventContext context);
}
