package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Reads a certificate chain from where it is stored.
 */
public interface CertificateChainImporter {

    /**
     * Returns the whole chain as one array.
     */
    Certificate[] getCertificateChain() throws IOException;
}
