/*
 * Handler contract for LicenseRequest; unlike the other handlers here, its method declares no
 * checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FolderRequestHandler extends Request.RequestHandler {
   void handleLicenseRequest(LicenseRequest request, EventContext context);
}
