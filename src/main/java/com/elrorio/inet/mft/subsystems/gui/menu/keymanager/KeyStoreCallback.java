/*
 * Two callbacks, each passed the KeyGenerationDialog that raised it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyStoreCallback {

    void onAccept(KeyGenerationDialog source);

    void onReject(KeyGenerationDialog source);
}
