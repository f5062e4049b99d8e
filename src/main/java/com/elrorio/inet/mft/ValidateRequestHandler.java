/*
 * Callback that receives an AccountRequest2 with its context; returns a boolean and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ValidateRequestHandler extends Request.RequestHandler {
    boolean handle(AccountRequest2 request, EventContext context) throws Request.RequestException;
}
