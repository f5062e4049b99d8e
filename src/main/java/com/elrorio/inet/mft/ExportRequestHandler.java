/*
 * Handler contract that takes an AccountRequest with its event context and declares no checked
 * exceptions.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ExportRequestHandler extends Request.RequestHandler {
    void handle(AccountRequest request, EventContext context);
}
