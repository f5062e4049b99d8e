/*
 * Callback that PairRequest.accept invokes with itself and the context; any RequestException
 * thrown here propagates out of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PairRequestHandler
    extends Request.RequestHandler
{

    public void handlePairRequest(PairRequest request,
                                  EventContext eventContext)
        throws Request.RequestException;
}
