/*
 * Handler for TextRequest; it returns nothing, so TextRequest.accept supplies true itself.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TextRequestHandler extends Request.RequestHandler {
	void handleTextRequest(TextRequest request, EventContext context) throws Request.RequestException;
}
