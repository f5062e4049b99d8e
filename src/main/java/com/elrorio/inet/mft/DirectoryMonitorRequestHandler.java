/*
 * Callback that a DirectoryMonitorRequest invokes from its accept method, passing itself and the
 * event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DirectoryMonitorRequestHandler extends Request.RequestHandler {
   void handleMonitorRequest(DirectoryMonitorRequest request, EventContext context) throws Request.RequestException;
}
