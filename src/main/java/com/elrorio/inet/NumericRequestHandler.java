/*
 * Handler contract that receives a NumericRequest with its event context and may throw
 * RequestException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NumericRequestHandler extends Request.RequestHandler {
  void handle(NumericRequest req, EventContext ctx) throws Request.RequestException;
}
