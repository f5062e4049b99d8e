/*
 * Handler contract through which DomainStatisticsRequest.accept passes itself and the event
 * context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainStatisticsRequestHandler extends Request.RequestHandler {
   void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException;
}
