/*
 * Settings that SslSessionHandler's constructor reads once: the server key and certificate chain,
 * switches for client authentication and SSL shutdown, permission for plain fallback, and optional
 * cipher suite and protocol lists.
 */
package com.elrorio.inet.ftp.handler;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface SslSettings extends SessionSettings {

    PrivateKey getPrivateKey();

    Certificate[] getCertificates();

    boolean isShutdownControlSsl();

    boolean isNeedControlClientAuth();

    boolean isNeedDataClientAuth();

    boolean isSecureDataChannel();

    boolean isAllowPlainFallback();

    String[] getCipherSuites();

    String[] getProtocols();
}
