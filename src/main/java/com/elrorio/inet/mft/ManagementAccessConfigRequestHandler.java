/*
 * Handler contract for ManagementAccessConfigRequest; implementations may signal failure with
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ManagementAccessConfigRequestHandler extends Request.RequestHandler {

    void handle(ManagementAccessConfigRequest request, EventContext context) throws Request.RequestException;
}
