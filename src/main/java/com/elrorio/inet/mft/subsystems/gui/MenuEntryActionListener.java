/*
 * Sends every ActionEvent from a MenuEntry's item to that entry's performAction, ignoring the
 * event's details.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuEntryActionListener implements ActionListener {

    final MenuEntry menuEntry;

    MenuEntryActionListener(MenuEntry aMenuEntry) {
        menuEntry = aMenuEntry;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        menuEntry.performAction();
    }

}
