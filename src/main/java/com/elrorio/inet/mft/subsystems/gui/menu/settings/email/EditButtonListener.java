/*
 * Forwards each click of the button it is attached to to the panel's handleEdit, which acts only
 * when a table row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditButtonListener implements ActionListener {

    final EmailSettingsPanel2 owner;

    EditButtonListener(EmailSettingsPanel2 parent) {
        owner = parent;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.handleEdit();
    }
}
