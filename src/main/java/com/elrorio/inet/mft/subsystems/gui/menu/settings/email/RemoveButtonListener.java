/*
 * Forwards each click of the button it is attached to to the panel's handleRemove, which acts only
 * when a row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveButtonListener implements ActionListener {

    final EmailSettingsPanel2 owner;

    RemoveButtonListener(EmailSettingsPanel2 parent) {
        owner = parent;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.handleRemove();
    }
}
