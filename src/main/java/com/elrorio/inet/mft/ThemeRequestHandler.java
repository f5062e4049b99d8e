/*
 * Callback that ThemeRequest.accept invokes with itself and the context; a RequestException it
 * throws propagates out of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ThemeRequestHandler
    extends Request.RequestHandler
{
    public void handleThemeRequest(ThemeRequest request,
                                   EventContext context)
        throws Request.RequestException;
}
