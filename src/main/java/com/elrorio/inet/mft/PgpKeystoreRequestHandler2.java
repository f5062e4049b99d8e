/*
 * Handler contract that receives a PgpKeystoreRequest2 with its context; declares no checked
 * exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PgpKeystoreRequestHandler2 extends Request.RequestHandler {
    void handlePgpKeystore(PgpKeystoreRequest2 request, EventContext context);
}
