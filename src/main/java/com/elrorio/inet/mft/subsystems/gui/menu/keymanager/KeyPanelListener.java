/*
 * Callbacks for a chosen alias, a cancelled selection, or a closed error.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyPanelListener {

    void onFileSelected(String alias);
    void onSelectionCancelled();
    void onErrorClosed();

}
