/*
 * Forwards every action event, such as a button press, to the panel's onGenerate method and
 * ignores the event details.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GenerateActionListener implements ActionListener {

    final KeyManagerPanel4 panel;

    GenerateActionListener(KeyManagerPanel4 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.onGenerate();
    }

}
