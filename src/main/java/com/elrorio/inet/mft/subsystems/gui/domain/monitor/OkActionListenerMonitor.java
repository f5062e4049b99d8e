/*
 * Action listener that maps every action event to the monitor view's fireOk; the event object is
 * not passed on.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListenerMonitor implements ActionListener {

    final MonitorView dialog;

    OkActionListenerMonitor(MonitorView dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.fireOk();
    }
}
