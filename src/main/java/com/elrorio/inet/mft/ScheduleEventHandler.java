/*
 * Handler contract that receives a WebThemesRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ScheduleEventHandler extends Request.RequestHandler {
    void handle(WebThemesRequest request, EventContext context) throws Request.RequestException;
}
