/*
 * Window listener that calls the about dialog's onOk on window-closing, so closing matches
 * OkButtonListener's click.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    final AboutDialog owner;

    DialogWindowListener(AboutDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onOk();
    }
}
