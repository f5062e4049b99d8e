/*
 * Callback contract for ad hoc advice requests; the boolean it returns becomes
 * AdHocAdviceRequest.accept's result unchanged.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AdHocAdviceRequestHandler extends Request.RequestHandler {

	boolean handle(AdHocAdviceRequest request, EventContext context);
}
