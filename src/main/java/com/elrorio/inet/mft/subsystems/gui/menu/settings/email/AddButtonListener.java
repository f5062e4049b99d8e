/*
 * Forwards each click of the button it is attached to to the panel's handleAdd, which passes the
 * request on to the handler.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddButtonListener implements ActionListener {

    final EmailSettingsPanel2 owner;

    AddButtonListener(EmailSettingsPanel2 parent) {
        owner = parent;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.handleAdd();
    }
}
