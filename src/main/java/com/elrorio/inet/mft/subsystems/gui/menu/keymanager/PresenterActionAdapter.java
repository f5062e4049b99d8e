/*
 * Sends each action event to onBrowse of the owning KeyEntryDialog; the adapter holds no state
 * beyond that owner.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresenterActionAdapter implements ActionListener {

    final KeyEntryDialog owner;

    PresenterActionAdapter(KeyEntryDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onBrowse();
    }
}
