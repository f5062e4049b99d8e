/*
 * Routes each action event it receives to the owning LocaleDialog's onCancel, which defers to that
 * dialog's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LanguageDialogCancelListener implements ActionListener {

    final LocaleDialog owner;

    LanguageDialogCancelListener(LocaleDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
