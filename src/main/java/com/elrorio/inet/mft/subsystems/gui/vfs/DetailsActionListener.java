/*
 * Calls editSelected on its DialogContext for each action event, the same call
 * EntryTableMouseListener makes on a double click.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DetailsActionListener implements ActionListener {

    final DialogContext owner;

    DetailsActionListener(DialogContext removeHint) {
        owner = removeHint;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.editSelected();
    }
}
