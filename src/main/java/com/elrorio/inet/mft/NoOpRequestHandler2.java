/*
 * Receives the field-less NoOpRequest2; with a void return, a refusal can only come as a thrown
 * exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NoOpRequestHandler2 extends Request.RequestHandler {
    void handleNoOpRequest2(NoOpRequest2 request, EventContext context) throws Request.RequestException;
}
