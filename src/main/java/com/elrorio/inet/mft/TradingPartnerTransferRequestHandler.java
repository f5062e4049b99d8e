/*
 * Handler for TradingPartnerTransferRequest; it returns nothing, so the request's accept always
 * reports true afterward.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TradingPartnerTransferRequestHandler extends Request.RequestHandler {

	void handle(TradingPartnerTransferRequest request, EventContext context) throws Request.RequestException;
}
