/*
 * Handler contract for EmailFileRequest with an EventContext; it returns nothing and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FolderRequestHandler2 extends Request.RequestHandler {

	void handle(EmailFileRequest request, EventContext context) throws Request.RequestException;
}
