/*
 * Callback that receives a NamePairRequest, reading its from and to names; may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NamePairRequestHandler extends Request.RequestHandler {
    void handle(NamePairRequest request, EventContext context) throws Request.RequestException;
}
