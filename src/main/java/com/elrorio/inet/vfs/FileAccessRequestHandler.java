/*
 * Callback that receives FileAccessRequest objects from FileAccessRequest.accept and may signal
 * failure by throwing RequestException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FileAccessRequestHandler extends Request.RequestHandler {

    void handle(FileAccessRequest request, EventContext context) throws Request.RequestException;
}
