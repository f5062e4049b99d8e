/*
 * Declares five callbacks, one taking a file path and four taking no arguments, for choosing a
 * file, cancelling a browse, two warnings and confirming a key removal.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyFileDialogActions {

    void onFileSelected(String filePath);

    void onBrowseCancelled();

    void onMissingKeyWarning();

    void onKeyRemovalConfirmed();

    void onInvalidKeyWarning();
}
