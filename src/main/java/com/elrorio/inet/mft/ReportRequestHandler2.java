/*
 * Handler contract that receives a ReportRequest and its event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ReportRequestHandler2 extends Request.RequestHandler {
   void handle(ReportRequest request, EventContext context) throws Request.RequestException;
}
