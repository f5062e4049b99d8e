/*
 * Declares the one callback that AccountRequest4.accept invokes, passing the request and the
 * dispatch context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountRequestHandler2 extends Request.RequestHandler
{
    void handle(AccountRequest4 request,EventContext context)
            throws Request.RequestException;
}
