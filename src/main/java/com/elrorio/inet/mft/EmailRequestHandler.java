/*
 * Handler contract for EmailRequest: it receives the message with its event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmailRequestHandler extends Request.RequestHandler {
    void handleEmailRequest(EmailRequest request, EventContext context) throws Request.RequestException;
}
