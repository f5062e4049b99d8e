/*
 * Handler contract for IpAccessRulesRequest2; implementations may report failure by throwing
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface IpAccessRulesRequestHandler extends Request.RequestHandler {

    void handle(IpAccessRulesRequest2 request, EventContext context) throws Request.RequestException;

}
