/*
 * Handler contract that receives a ConfigurationListRequest with its EventContext; the method
 * declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionEventHandler extends Request.RequestHandler {
    void handleConfigurationList(ConfigurationListRequest request, EventContext context);
}
