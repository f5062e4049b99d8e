/*
 * Handler contract that receives a DropZoneRequest2 with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneRequestHandler extends Request.RequestHandler {
    void handle( DropZoneRequest2 request, EventContext context) throws Request.RequestException;
}
