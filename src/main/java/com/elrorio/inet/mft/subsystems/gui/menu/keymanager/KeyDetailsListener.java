/*
 * Receives the key details dialog on OK and on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyDetailsListener {

    void onOk(KeyDetailsDialog source);

    void onCancel(KeyDetailsDialog source);
}
