/*
 * Callback that ValueRequest.accept invokes with itself and the context; calling setValue on the
 * request lets it return a value.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ValueRequestHandler
    extends Request.RequestHandler
{

    public void handle(ValueRequest request,
                       EventContext eventContext)
        throws Request.RequestException;
}
