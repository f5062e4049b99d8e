/*
 * Handler contract that receives a KeyValueRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AuditEventHandler extends Request.RequestHandler {
    void handle(KeyValueRequest request, EventContext context) throws Request.RequestException;
}
