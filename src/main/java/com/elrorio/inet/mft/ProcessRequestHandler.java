/*
 * Process callback taking a StringPairRequest3 and the event context; any RequestException it
 * throws goes back to the caller.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ProcessRequestHandler
    extends Request.RequestHandler
{
    public void handleProcessRequest(StringPairRequest3 stringPairRequest,
                                EventContext eventContext)
        throws Request.RequestException;
}
