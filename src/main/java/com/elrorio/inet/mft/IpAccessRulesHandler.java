/*
 * Handler contract for IpAccessRulesRequest, called with the request and its event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface IpAccessRulesHandler extends Request.RequestHandler {
    void handle(IpAccessRulesRequest request, EventContext context) throws Request.RequestException;
}
