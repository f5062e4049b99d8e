/*
 * Callback that receives a UriRequest, from which it can read isEnabled and on which it can set
 * the URI.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface UriRequestHandler extends Request.RequestHandler {
    void handleUriRequest(UriRequest request, EventContext context) throws Request.RequestException;
}
