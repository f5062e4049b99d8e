/*
 * Callback contract through which a handler receives an UnhandledRequest with its event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ActionRequestHandler2 extends Request.RequestHandler {

    void handleAction(UnhandledRequest request, EventContext context);
}
