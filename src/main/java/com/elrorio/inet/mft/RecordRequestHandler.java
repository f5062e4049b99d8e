/*
 * Request handler contract with one method that takes a JMX config request and its event context
 * and declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface RecordRequestHandler extends Request.RequestHandler {

	void handleRequest(JmxConfigRequest request, EventContext context);
}
