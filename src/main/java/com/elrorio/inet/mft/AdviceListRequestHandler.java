/*
 * Callback for AdviceListRequest; its boolean becomes the result of the request's accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AdviceListRequestHandler extends Request.RequestHandler {
    boolean handle(AdviceListRequest request, EventContext context);
}
