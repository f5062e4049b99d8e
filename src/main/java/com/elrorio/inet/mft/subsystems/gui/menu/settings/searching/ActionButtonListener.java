/*
 * Turns any action event from a component it is registered on into a notifyChanged call on the
 * owning SearchingSettingsPanel, ignoring the event's details.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionButtonListener implements ActionListener {

    final SearchingSettingsPanel owner;

    ActionButtonListener(SearchingSettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.notifyChanged();
    }
}
