/*
 * Handler contract that receives a FailoverServiceRequest with its EventContext; the method
 * declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface MonitorEventHandler extends Request.RequestHandler {
    void handleFailoverServiceRequest(FailoverServiceRequest request, EventContext context);
}
