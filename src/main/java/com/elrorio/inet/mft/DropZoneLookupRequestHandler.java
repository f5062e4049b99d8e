/*
 * Handler contract that receives a DropZoneLookupRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneLookupRequestHandler extends Request.RequestHandler {
    void handle(DropZoneLookupRequest request, EventContext context) throws Request.RequestException;
}
