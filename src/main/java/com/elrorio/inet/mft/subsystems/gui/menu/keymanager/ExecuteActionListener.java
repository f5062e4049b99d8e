/*
 * Routes any action event to the edit handler of the KeyManagerPanel passed at construction; the
 * event details are not inspected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExecuteActionListener implements ActionListener {

    final KeyManagerPanel panel;

    ExecuteActionListener( KeyManagerPanel panel ) {
        this.panel = panel;
    }

    public void actionPerformed( ActionEvent e ) {
        panel.onEdit();
    }
}
