/*
 * Callback that CertificateRequest.accept calls; any request exception it throws passes out
 * through accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface CertificateRequestHandler extends Request.RequestHandler {
    void handleCertificate(CertificateRequest request, EventContext context) throws Request.RequestException;
}
