/*
 * On any action event, calls handleClose on the owning AccountTemplateDialog; the event itself is
 * not passed on.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveAccountListener implements ActionListener {
    final AccountTemplateDialog owner;

    SaveAccountListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.handleClose();
    }
}
