/*
 * Handler contract for NameValueRequest5, called with the request and its event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameValueHandler extends Request.RequestHandler {
    void handle(NameValueRequest5 nameValueRequest, EventContext context) throws Request.RequestException;
}
