/*
 * Routes each action event it receives to the owning LocaleDialog's onOk, which defers to that
 * dialog's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LanguageDialogOkListener implements ActionListener {

    final LocaleDialog owner;

    LanguageDialogOkListener(LocaleDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onOk();
    }
}
