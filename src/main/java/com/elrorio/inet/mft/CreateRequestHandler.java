/*
 * Declares the single callback for a ContactsRequest, which receives the dispatch context and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface CreateRequestHandler extends Request.RequestHandler
{
    void handle(ContactsRequest request, EventContext context)
            throws Request.RequestException;
}
