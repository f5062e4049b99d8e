/*
 * Callback contract for a ServerRequest with its event context; failures surface as
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServerRequestHandler2 extends Request.RequestHandler {

    void handleServer(ServerRequest request, EventContext context) throws Request.RequestException;
}
