/*
 * Handler contract that receives a TestTradingPartnerRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TradingPartnerRequestHandler2 extends Request.RequestHandler {
    void handle(TestTradingPartnerRequest request, EventContext context) throws Request.RequestException;
}
