/*
 * Handles NameValueRequest4; called from its accept, which returns true after this returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameValueRequestHandler2 extends Request.RequestHandler {
    void handle(NameValueRequest4 request, EventContext context) throws Request.RequestException;
}
