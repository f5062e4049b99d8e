/*
 * Notified with the exporter; CertificateExporter does this from its finished hook.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface CertificateExportListener {

    void onCertificateExported(CertificateExporter exporter);
}
