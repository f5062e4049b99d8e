/*
 * Handler contract that receives an IndexRequest and its context. It returns nothing, because
 * IndexRequest.accept supplies its own false result.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface IndexRequestHandler extends Request.RequestHandler {
    void handleIndex(IndexRequest configuration, EventContext context)
        throws Request.RequestException;
}
