/*
 * Handler contract for KeystoreRequest2, called with the request and its event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface KeystoreRequestHandler2 extends Request.RequestHandler {
    void handleKeystore(KeystoreRequest2 request, EventContext context) throws Request.RequestException;
}
