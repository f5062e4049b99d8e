/*
 * Handler contract that receives a DocumentRequest, can answer through its setDocument, and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DocumentRequestHandler extends Request.RequestHandler {
	void handle(DocumentRequest documentRequest, EventContext eventContext)
		throws Request.RequestException;
}
