/*
 * Handler contract receiving a DocumentViewerConfigRequest with its event context; it declares no
 * checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ExtraRequestHandler extends Request.RequestHandler {

    void handle(DocumentViewerConfigRequest request, EventContext context);
}
