/*
 * Handler contract that receives a WebConfigurationUpdateRequest with its EventContext through
 * handleConfigurationUpdate and may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface WebConfigurationRequestHandler extends Request.RequestHandler {
    void handleConfigurationUpdate(WebConfigurationUpdateRequest request, EventContext context) throws Request.RequestException;
}
