/*
 * Routes a window-closing event to the owning KeyDetailsDialog2's onCancel, so closing the window
 * behaves like cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter3 extends WindowAdapter {
    final KeyDetailsDialog2 outer;

    WindowCloseAdapter3(KeyDetailsDialog2 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        outer.onCancel();
    }
}
