package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FolderRequestHandler extends Request.RequestHandler {
   void handle(LicenseRequest request, EventContext context);
}
