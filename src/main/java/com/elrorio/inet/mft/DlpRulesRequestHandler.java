/*
 * Callback that DlpRulesRequest.accept invokes with itself and the context; it declares no checked
 * exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DlpRulesRequestHandler
    extends Request.RequestHandler
{

    public void handleDlpRulesRequest(DlpRulesRequest request,
                                      EventContext context);
}
