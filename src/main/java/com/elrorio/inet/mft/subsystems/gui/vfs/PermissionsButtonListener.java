/*
 * Passes each action event to the VfsItemDialog's onPermissions; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PermissionsButtonListener implements ActionListener {

    final VfsItemDialog dialog;

    PermissionsButtonListener(VfsItemDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onPermissions();
    }
}
