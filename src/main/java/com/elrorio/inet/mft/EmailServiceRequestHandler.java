/*
 * Handler contract that receives an EmailServiceRequest with its context through
 * handleConfigurationUpdate and may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmailServiceRequestHandler extends Request.RequestHandler {
    void handleConfigurationUpdate(EmailServiceRequest request, EventContext context) throws Request.RequestException;
}
