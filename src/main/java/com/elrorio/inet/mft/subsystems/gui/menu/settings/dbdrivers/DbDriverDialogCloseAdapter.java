/*
 * Treats a window-closing request on the driver dialog as a cancel by calling fireCancel, just as
 * DbDriverDialogCancelListener does.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DbDriverDialogCloseAdapter extends WindowAdapter {

    final DbDriverDialog owner;

    DbDriverDialogCloseAdapter(DbDriverDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.fireCancel();
    }
}
