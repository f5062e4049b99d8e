package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LanguageDialogWindowListener extends WindowAdapter {

    final LanguageDialog owner;

    LanguageDialogWindowListener(LanguageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
