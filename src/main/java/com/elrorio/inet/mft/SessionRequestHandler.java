/*
 * Request handler contract whose one method handles a setting request with its event context and
 * may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SessionRequestHandler extends Request.RequestHandler {
    void handleRequest(SettingRequest request, EventContext context) throws Request.RequestException;
}
