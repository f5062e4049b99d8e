/*
 * Callback that FailoverRequest.accept invokes with itself and the context; a thrown
 * RequestException propagates out of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FailoverRequestHandler
    extends Request.RequestHandler
{
    public void handleFailoverRequest(FailoverRequest request,
                                      EventContext eventContext)
        throws Request.RequestException;
}
