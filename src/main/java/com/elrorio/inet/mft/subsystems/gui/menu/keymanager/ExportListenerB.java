/*
 * Receives a secret key exporter when its key pair view is ready and when it closes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface ExportListenerB {

    void onKeyPairViewReady(PgpSecretKeyExporter exporter);

    void onKeyPairViewClosed(PgpSecretKeyExporter exporter);
}
