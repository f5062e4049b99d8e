package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a certificate from where it is stored.
 */
public interface CertificateImporter {

    /**
     * Returns the certificate as a record.
     */
    CertificateRecord getCertificate() throws IOException;
}
