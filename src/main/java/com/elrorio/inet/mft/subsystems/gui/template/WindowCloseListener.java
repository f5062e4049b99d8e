/*
 * Treats closing the TemplateView's window like pressing Cancel, by calling its onCancel from
 * windowClosing.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final TemplateView dialog;

    WindowCloseListener(TemplateView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
