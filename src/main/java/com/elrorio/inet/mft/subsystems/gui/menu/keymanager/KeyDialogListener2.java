/*
 * Callbacks for a dialog: a selection that carries a password, a cancellation, and the
 * acknowledgement of a shown error.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyDialogListener2 {

    void onFileSelected(String password);

    void onSelectionCancelled();

    void onErrorDisplayed();
}
