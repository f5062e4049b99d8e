package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A handler for {@link com.elrorio.inet.mft.ConfigurationRequest}s.
 */
public interface ConfigurationRequestHandler extends Request.RequestHandler {

	/**
	 * Handles a {@link com.elrorio.inet.mft.ConfigurationRequest} request
	 *
	 * @param request request to handle
	 * @throws Request.RequestException if an error occurs
	 */
	void handle(ContactRequest2 request, EventContext context) throws Request.RequestException;
}
