/*
 * Receives a SearchingServiceConfigurationRequest and the posting context; may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SearchingServiceConfigurationRequestHandler extends Request.RequestHandler {
    void handleSetConfigurationRequest(SearchingServiceConfigurationRequest request, EventContext context) throws Request.RequestException;
}
