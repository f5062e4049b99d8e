/*
 * Declares three callbacks for confirm, cancel and browse, each receiving the TextInputDialog that
 * raised it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

/**
 * Callback interface for TextInputDialog events.
 */
interface KeyEntryCallback {

    void handleConfirm(TextInputDialog dialog);

    void handleCancel(TextInputDialog dialog);

    void handleBrowse(TextInputDialog dialog);
}
