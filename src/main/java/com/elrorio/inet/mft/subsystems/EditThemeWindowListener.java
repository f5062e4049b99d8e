/*
 * Routes a window-closing request on the theme dialog to the dialog's onAlternate method, so
 * closing the window runs that dialog logic; the event object is not used.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditThemeWindowListener extends WindowAdapter {
    final EditThemeDialog dialog;

    EditThemeWindowListener(EditThemeDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.onAlternate();
    }
}
