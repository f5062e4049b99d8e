/*
 * Treats closing a KeyChoiceDialog's window as a cancel, calling the dialog's onCancel whenever
 * its window is about to close.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter6 extends WindowAdapter {
    final KeyChoiceDialog owner;

    WindowCloseAdapter6(KeyChoiceDialog dialog) {
        super();
        owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
