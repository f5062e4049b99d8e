/*
 * Receives text input changes, plus cancel, submit, show and hide notifications, from a key file
 * dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyFileDialogCallback {

    void onInputChanged(String input);

    void onCancel();

    void onSubmit();

    void onShow();

    void onHide();
}
