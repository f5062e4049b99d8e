/*
 * Request handler contract whose one method receives a service descriptor request with its event
 * context and returns a boolean.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler extends Request.RequestHandler {

	boolean handleRequest(ServiceDescriptorRequest5 request, EventContext cntxt) throws Request.RequestException;

}
