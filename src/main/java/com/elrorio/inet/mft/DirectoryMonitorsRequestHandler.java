/*
 * Handler contract that receives a DirectoryMonitorsRequest with its context; declares no checked
 * exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DirectoryMonitorsRequestHandler extends Request.RequestHandler {
    void handle(DirectoryMonitorsRequest request, EventContext context);
}
