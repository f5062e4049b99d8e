/*
 * Passes each action event to the PermissionsDialog's onCancel; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PermissionsCancelListener implements ActionListener {

    final PermissionsDialog dialog;

    PermissionsCancelListener(PermissionsDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
