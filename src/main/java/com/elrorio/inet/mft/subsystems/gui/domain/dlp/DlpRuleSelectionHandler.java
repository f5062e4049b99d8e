/*
 * Calls DlpPanel.onSelectionChanged on every selection event. getValueIsAdjusting is not checked,
 * so events fired while the selection is still changing are forwarded too.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DlpRuleSelectionHandler implements ListSelectionListener {

    final DlpPanel dialog;

    DlpRuleSelectionHandler(DlpPanel dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent event) {
        dialog.onSelectionChanged();
    }
}
