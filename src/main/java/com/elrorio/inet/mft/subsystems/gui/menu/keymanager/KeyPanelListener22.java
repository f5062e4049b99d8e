/*
 * Callback pair that receives a KeyChoiceDialog on confirm or on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyPanelListener22 {
    void onConfirm(KeyChoiceDialog dialog);

    void onCancel(KeyChoiceDialog dialog);
}
