package com.elrorio.util.net.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that trusts every certificate: for connections whose callers chose to ignore certificates.
 */
public class NullTrustManager implements X509TrustManager {

    /**
     * Returns without throwing, so every client chain passes.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * Returns without throwing, so every server chain passes.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
        // Empty: no issuer is named to the peer.
        return new X509Certificate[0];
    }
}
