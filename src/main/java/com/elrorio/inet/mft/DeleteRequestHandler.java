/*
 * Declares the single callback for a DropZoneRequest, which receives the dispatch context and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DeleteRequestHandler extends Request.RequestHandler
{
    void handle(DropZoneRequest request, EventContext context)
         throws Request.RequestException;
}
