/*
 * Calls the owning CheckConfirmDialog's onClose when its window is about to close; other window
 * events keep WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CheckConfirmWindowListener extends WindowAdapter {

    private final CheckConfirmDialog owner;

    CheckConfirmWindowListener(CheckConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onClose();
    }
}
