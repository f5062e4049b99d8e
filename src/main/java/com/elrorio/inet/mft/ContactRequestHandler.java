/*
 * Handler contract called by ContactRequest.accept; it returns nothing, and any RequestException
 * it throws propagates out of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ContactRequestHandler extends Request.RequestHandler {
	void handleContact(ContactRequest request, EventContext context)
		throws Request.RequestException;
}
