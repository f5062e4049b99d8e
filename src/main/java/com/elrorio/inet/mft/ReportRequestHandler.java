/*
 * Callback that receives a NamedFlagRequest with its context; declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ReportRequestHandler extends Request.RequestHandler {
    void handle(NamedFlagRequest request, EventContext context);
}
