/*
 * Handler contract for TransferRequest objects; it receives the request and its event context and
 * may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DirectoryRequestHandler2 extends Request.RequestHandler {
   void handleTransferRequest(TransferRequest request, EventContext context) throws Request.RequestException;
}
