/*
 * Handler contract whose handleImport method receives an AccountTemplateRequest and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ImportRequestHandler extends Request.RequestHandler {
    void handleImport(AccountTemplateRequest request, EventContext context)
        throws Request.RequestException;
}
