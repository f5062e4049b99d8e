/*
 * Keeps the trigger table's row controls in step with its selection, enabling the three row
 * actions whenever a row is selected and the test button only when that row's trigger uses
 * CurrentTimeEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TriggerTableSelectionListener implements ListSelectionListener {

    final TriggerPanel panel;

    TriggerTableSelectionListener(TriggerPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Despite its name, this holds the selected row index, or -1 when no row is selected.
        int selectedCount = panel.table.getSelectedRow();
        boolean enabled = selectedCount != -1;
        panel.killAction.setEnabled(enabled);
        panel.reloadAction.setEnabled(enabled);
        panel.resetStateAction.setEnabled(enabled);
        panel.testButton.setEnabled(enabled && panel.isCurrentTimeTrigger(selectedCount));
    }
}
