/*
 * Handler contract that receives a DomainRequest with its event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DirectoryRequestHandler extends Request.RequestHandler {
	void handle(DomainRequest domainRequest, EventContext eventContext)
	throws Request.RequestException;
}
