/*
 * Callback that AccountFileListRequest.accept calls; any request exception thrown here passes out
 * through accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountFileListRequestHandler extends Request.RequestHandler {
    void handle(AccountFileListRequest request, EventContext context) throws Request.RequestException;
}
