/*
 * Treats a window-closing request on the rule dialog as a cancel by calling onCancel, just as
 * DialogCancelListener does.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    final IPAccessRuleDialog owner;

    DialogWindowListener(IPAccessRuleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
