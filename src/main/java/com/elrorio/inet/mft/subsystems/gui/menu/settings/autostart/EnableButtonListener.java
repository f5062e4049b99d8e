/*
 * Hands every action event it receives to the owning AutoStartPanel's enableSelected method and
 * never reads the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableButtonListener implements ActionListener {

    final AutoStartPanel owner;

    EnableButtonListener(AutoStartPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.enableSelected();
    }
}
