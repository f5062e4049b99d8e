/*
 * Routes the window-closing event, raised when the user asks to close the window, to the held
 * PublicKeyDialog's onRemove method.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final PublicKeyDialog dialog;

    WindowCloseListener(PublicKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent windowevent) {
        dialog.onRemove();
    }
}
