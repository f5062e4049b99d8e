/*
 * Handler contract that receives a FlagsRequest with its context; declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SessionEventHandler extends Request.RequestHandler {
    void handle(FlagsRequest request, EventContext context);
}
