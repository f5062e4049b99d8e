/*
 * Declares the single call that writes a CertificateRecord to its store.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Stores a certificate.
 */
public interface CertificateExporter {

    void setCertificate(CertificateRecord certificate) throws IOException;
}
