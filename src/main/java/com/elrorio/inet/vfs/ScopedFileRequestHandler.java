/*
 * Handles a ScopedFileRequest within an EventContext, reporting failure as
 * Request.RequestException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ScopedFileRequestHandler extends Request.RequestHandler {
    void handle(ScopedFileRequest request, EventContext context) throws Request.RequestException;
}
