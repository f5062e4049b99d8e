/*
 * Callback that receives a StringArrayRequest and reads its values array; may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StringArrayRequestHandler extends Request.RequestHandler {
    void handle(StringArrayRequest request, EventContext context) throws Request.RequestException;
}
