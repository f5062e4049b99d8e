package com.elrorio.inet.ftps;

import javax.net.ssl.SSLSession;

/**
 * Decides whether the certificate a server presents on an FTPS connection is trusted.
 * Handed in by the program that uses the client.
 */
public interface FtpsCertificateVerifier {

    /**
     * @return true when the server was already accepted and needs no further check.
     */
    boolean authorized();

    /**
     * Checks the certificates of the given session.
     */
    void verify(SSLSession session);
}
