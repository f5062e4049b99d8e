/*
 * Handler contract that receives a TradingPartnerRequest2 with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneEventHandler extends Request.RequestHandler {
    void handle(TradingPartnerRequest2 request, EventContext context) throws Request.RequestException;
}
