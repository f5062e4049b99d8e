/*
 * Callback that receives an AccountTemplatesRequest with its event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ListRequestHandler extends Request.RequestHandler {
    void handle(AccountTemplatesRequest request, EventContext context) throws Request.RequestException;
}
