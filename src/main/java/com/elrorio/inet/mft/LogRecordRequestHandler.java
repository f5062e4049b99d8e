/*
 * Callback that LogRecordRequest.accept invokes with itself and the event context; a
 * RequestException it throws passes out of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface LogRecordRequestHandler
    extends Request.RequestHandler
{

    public void handleLogRecordRequest(LogRecordRequest request,
                                       EventContext context)
        throws Request.RequestException;
}
