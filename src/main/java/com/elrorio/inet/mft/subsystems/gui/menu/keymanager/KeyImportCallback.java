/*
 * Single-method callback that is handed a PublicKeyRingExporter through onSelect.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyImportCallback {

    void onSelect(PublicKeyRingExporter exporter);
}
