/*
 * Carries a certificate alias to a CertificateRequestHandler. The result comes back only through
 * setCertificate, so getCertificate returns null until that is called.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import java.security.cert.Certificate;

/**
 * Asks the keystore for a trusted certificate by its alias.
 */
public class CertificateRequest implements Request<CertificateRequestHandler> {

    private final String name;
    private Certificate certificate;

    public CertificateRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        // Refuses null, so once a certificate is set it can't be cleared.
        Assert.notNull(certificate);
        this.certificate = certificate;
    }

    public boolean accept(CertificateRequestHandler handler, EventContext context) throws RequestException {
        handler.handleCertificate(this, context);
        // Counts as handled as soon as the handler returns, without checking that a certificate
        // was set.
        return true;
    }

    public void onNotHandled() throws RequestException {
        // With no handler, the caller gets an exception instead of a null certificate.
        throw new RequestNotHandledException(this);
    }
}
