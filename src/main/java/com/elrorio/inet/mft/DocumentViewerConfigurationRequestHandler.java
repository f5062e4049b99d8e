/*
 * Target of DocumentViewerConfigurationRequest.accept; it returns nothing, so accept supplies the
 * true result itself.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DocumentViewerConfigurationRequestHandler extends Request.RequestHandler {
	void handle(DocumentViewerConfigurationRequest request, EventContext context) throws Request.RequestException;
}
