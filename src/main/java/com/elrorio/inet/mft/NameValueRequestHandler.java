/*
 * Handler contract that receives a NameValueRequest and its event context from the request's
 * accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameValueRequestHandler extends Request.RequestHandler {
   void handle(NameValueRequest request, EventContext context) throws Request.RequestException;
}
