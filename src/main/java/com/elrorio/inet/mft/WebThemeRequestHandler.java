/*
 * Callback receiving a WebThemeRequest and its context; it may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface WebThemeRequestHandler extends Request.RequestHandler {
    void handle(WebThemeRequest request, EventContext context) throws Request.RequestException;
}
