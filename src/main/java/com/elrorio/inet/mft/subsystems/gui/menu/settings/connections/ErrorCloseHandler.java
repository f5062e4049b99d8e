/*
 * When a DetailedErrorDialog reports that it is closing, hides that dialog first and then calls
 * close on the ConnectionPromptListener given at construction.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

class ErrorCloseHandler implements DetailedErrorDialog.Listener {

    final ConnectionPrompts owner;
    final ConnectionPromptListener callback;

    ErrorCloseHandler(ConnectionPrompts owner, ConnectionPromptListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.close();
    }
}
