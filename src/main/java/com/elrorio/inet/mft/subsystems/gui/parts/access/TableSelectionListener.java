/*
 * Calls updateButtonState on its IpMaskPanel on every selection change; getValueIsAdjusting is not
 * checked, so it also runs while a selection is still adjusting.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    final IpMaskPanel dialog;

    TableSelectionListener(IpMaskPanel dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent event) {
        dialog.updateButtonState();
    }
}
