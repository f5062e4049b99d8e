/*
 * Handler contract for PublicKeyRequest, called with the request and its event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PublicKeyHandler extends Request.RequestHandler {
    void handlePublicKey(PublicKeyRequest request, EventContext context) throws Request.RequestException;
}
