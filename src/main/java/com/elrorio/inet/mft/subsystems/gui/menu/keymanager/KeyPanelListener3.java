/*
 * Callbacks that receive the private key dialog on show, on validated save and on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyPanelListener3 {

    void onShow(PrivateKeyDialog keyPanel);

    void saveWithValidation(PrivateKeyDialog keyPanel);

    void onCancel(PrivateKeyDialog keyPanel);
}
