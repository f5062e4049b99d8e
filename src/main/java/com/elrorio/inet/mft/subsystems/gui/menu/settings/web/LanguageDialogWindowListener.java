/*
 * Makes closing the LocaleDialog window act like Cancel, since the dialog itself is set to do
 * nothing on close.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LanguageDialogWindowListener extends WindowAdapter {

    final LocaleDialog owner;

    LanguageDialogWindowListener(LocaleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
