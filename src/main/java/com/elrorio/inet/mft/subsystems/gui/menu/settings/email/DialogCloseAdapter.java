/*
 * Turns a window-closing request on the email edit dialog into that dialog's fireCancel, so
 * closing the window behaves like Cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {

    final EmailEditDialog owner;

    DialogCloseAdapter(EmailEditDialog emailEditDialog) {
        owner = emailEditDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.fireCancel();
    }
}
