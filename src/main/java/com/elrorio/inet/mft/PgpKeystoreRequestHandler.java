/*
 * Handler contract for PgpKeystoreRequest that may report failure by throwing RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PgpKeystoreRequestHandler extends Request.RequestHandler {
	void handlePgpKeystore(PgpKeystoreRequest request, EventContext context)
		throws Request.RequestException;
}
