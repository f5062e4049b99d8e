/*
 * Handler for DropZoneDescriptorsRequest; its void result means the request's accept always
 * reports true.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneDescriptorsRequestHandler extends Request.RequestHandler {

    void handle(DropZoneDescriptorsRequest request, EventContext context) throws Request.RequestException;
}
