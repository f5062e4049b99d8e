/*
 * Declares the callback for a ManagementAccessServiceConfigurationRequest; unlike the other
 * handlers here, its handle declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResetRequestHandler extends Request.RequestHandler
{
    void handle(ManagementAccessServiceConfigurationRequest request, EventContext context);
}
