/*
 * Handler contract that receives a KeyPairRequest with its event context and may report failure by
 * throwing RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler2 extends Request.RequestHandler {
    void handleConnection(KeyPairRequest request, EventContext context)
        throws Request.RequestException;
}
