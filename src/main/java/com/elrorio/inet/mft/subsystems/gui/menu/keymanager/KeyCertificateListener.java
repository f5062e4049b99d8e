/*
 * Callback contract through which a CertificateLoadTask reports either the certificates that were
 * chosen or a plain choice event, passing itself as the source.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.security.cert.Certificate;


public interface KeyCertificateListener {

    void onCertificatesChosen(CertificateLoadTask task, Certificate[] certificates);

    void onChosen(CertificateLoadTask task);

}
