/*
 * Callback pair that receives a KeyDetailsDialog2 on confirm or on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyPanelListener2 {
    void onConfirm(KeyDetailsDialog2 dialog);

    void onCancel(KeyDetailsDialog2 dialog);
}
