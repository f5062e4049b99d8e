/*
 * Handler contract that receives a RecordIteratorRequest2 with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface RecordIteratorRequestHandler2 extends Request.RequestHandler {
    void handleRecordIteratorRequest(RecordIteratorRequest2 request, EventContext context) throws Request.RequestException;
}
