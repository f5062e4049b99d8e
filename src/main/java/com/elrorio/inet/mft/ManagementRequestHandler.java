package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A handler for {@link IndexedRequest}s.
 *
 */
public interface ManagementRequestHandler extends Request.RequestHandler {


	/**
	 * Handles a {@link IndexedRequest}
	 *
	 * @param request request to handle
	 * @throws Request.RequestException if an error occurs
	 */
	boolean handle(IndexedRequest request, EventContext context) throws Request.RequestException;
}
