/*
 * Handler contract for ServiceRequest with an EventContext; it returns a boolean and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceRequestHandler extends Request.RequestHandler {

	boolean handle(ServiceRequest request, EventContext context) throws Request.RequestException;
}
