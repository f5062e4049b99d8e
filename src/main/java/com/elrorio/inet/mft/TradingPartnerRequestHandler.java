/*
 * Handler contract that receives a TradingPartnerRequest and its event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TradingPartnerRequestHandler extends Request.RequestHandler {
   void handle(TradingPartnerRequest request, EventContext context) throws Request.RequestException;
}
