/*
 * Callback taking a SearchRequest and the event context; any RequestException it throws goes back
 * to whoever dispatched the request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SearchRequestHandler
    extends Request.RequestHandler
{
    public void handleSearchRequest(SearchRequest request,
                                    EventContext context)
        throws Request.RequestException;
}
