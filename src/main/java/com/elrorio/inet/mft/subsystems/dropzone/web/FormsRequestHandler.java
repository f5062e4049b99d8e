/*
 * Handler contract for FormsRequest: FormsRequest.accept calls handle and returns its result as
 * the handled flag.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FormsRequestHandler extends Request.RequestHandler {

    boolean handle(FormsRequest request, EventContext context);

}
