/*
 * Handler contract that receives a KeystoreRequest with its context and declares no checked
 * exceptions.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface KeystoreRequestHandler extends Request.RequestHandler {
    void handleKeystore(KeystoreRequest request, EventContext context);
}
