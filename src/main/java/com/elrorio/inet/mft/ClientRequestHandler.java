/*
 * Callback contract for an AccountRequest5 and its event context; failures surface as
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ClientRequestHandler extends Request.RequestHandler {

    void handleClient(AccountRequest5 request, EventContext context) throws Request.RequestException;
}
