/*
 * Flips the enabled flag of the selected trigger when space is typed while a cell in the third
 * column is selected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TriggerToggleKeyListener extends KeyAdapter {
  final TriggerPanel panel;
  
  TriggerToggleKeyListener(final TriggerPanel panel) {
    this.panel = panel;
  }

  public void keyTyped(KeyEvent event) {
    // keyTyped reports characters, so the check compares against the space character rather than a
    // key code.
    if (event.getKeyChar() != ' ')
      return;
    int row = panel.table.getSelectedRow();
    int column = panel.table.getSelectedColumn();
    if (row == -1 || column != 2)
      return;
    Trigger trigger = panel.triggerTableModel.getTrigger(row);
    trigger.setEnabled(!trigger.isEnabled());
    panel.triggerTableModel.fireTableDataChanged();
    // A full data-changed event makes the JTable clear its selection, so the same row is selected
    // again.
    panel.table.getSelectionModel().setSelectionInterval(row, row);
  }
}
