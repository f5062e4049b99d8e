/*
 * Passes every action event it is registered for to the owning CheckConfirmDialog's cancel; the
 * event's details are ignored.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckConfirmCancelListener implements ActionListener {

    private final CheckConfirmDialog owner;

    CheckConfirmCancelListener(CheckConfirmDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.cancel();
    }
}
