/*
 * Action listener that calls the text input dialog's onCancel on every action event, whichever
 * button it is attached to.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button clicks to the owning dialog.
 */
class DialogButtonActionAdapter implements ActionListener {

    final TextInputDialog owner;

    DialogButtonActionAdapter(TextInputDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        // The event is ignored; every click on an attached button cancels the dialog.
        this.owner.onCancel();
    }

}
