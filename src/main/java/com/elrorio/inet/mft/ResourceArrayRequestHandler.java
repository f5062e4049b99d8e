/*
 * Callback that ResourceArrayRequest.accept invokes with itself and the context; the handler can
 * supply descriptors through setResources.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResourceArrayRequestHandler
    extends Request.RequestHandler
{
    public void handleResourceArrayRequest(ResourceArrayRequest request,
                                           EventContext eventContext)
        throws Request.RequestException;
}
