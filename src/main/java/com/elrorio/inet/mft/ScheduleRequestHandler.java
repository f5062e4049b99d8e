/*
 * Handler contract that receives a CloseRequest and its event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ScheduleRequestHandler extends Request.RequestHandler {
   void handleCloseRequest(CloseRequest request, EventContext context) throws Request.RequestException;
}
