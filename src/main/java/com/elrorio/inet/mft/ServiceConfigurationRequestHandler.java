/*
 * Handler contract that receives a ServiceConfigurationRequest, can add services and
 * configurations to it, and declares no checked exceptions.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceConfigurationRequestHandler extends Request.RequestHandler {
	void handleServiceConfiguration(ServiceConfigurationRequest serviceConfigurationRequest, EventContext eventContext);
}
