/*
 * Declares the single call through which a certificate chain is written to its store.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Stores a certificate chain.
 */
public interface CertificateChainExporter {

    void setCertificateChain(Certificate[] chain) throws IOException;
}
