/*
 * Handler contract for a SearchingConfigRequest with its event context; implementations may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServerRequestHandlerExt extends Request.RequestHandler {

    void handleServerExt(SearchingConfigRequest request, EventContext context) throws Request.RequestException;
}
