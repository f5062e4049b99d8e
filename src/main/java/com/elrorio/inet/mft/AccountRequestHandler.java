/*
 * Callback that AccountRequest3.accept dispatches to; its boolean becomes the result of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountRequestHandler extends Request.RequestHandler {
    
    boolean handle(AccountRequest3 request, EventContext context) throws Request.RequestException;
    
}
