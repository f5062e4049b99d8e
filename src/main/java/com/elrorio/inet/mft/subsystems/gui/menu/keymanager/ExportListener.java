/*
 * Receives the public key exporter when an export is reported as done.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface ExportListener {

    void onPublicKeyExported(PublicKeyExporter exporter);
}
