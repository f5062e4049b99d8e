/*
 * Action listener that turns every action event into the about dialog's onOk, discarding the
 * event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {

    final AboutDialog owner;

    OkButtonListener(AboutDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onOk();
    }
}
