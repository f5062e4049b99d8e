/*
 * Toggles the selected trigger's enabled flag on a left-button double click in the third table
 * column.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class TriggerToggleMouseListener extends MouseAdapter {
  final TriggerPanel panel;
  
  TriggerToggleMouseListener(final TriggerPanel panel) {
    this.panel = panel;
  }

  public void mouseClicked(MouseEvent event) {
    // getClickCount must be exactly 2. A third rapid click reports 3, so it does not toggle the
    // trigger back.
    if (!SwingUtilities.isLeftMouseButton(event) || event.getClickCount() != 2)
      return;
    int row = panel.table.getSelectedRow();
    int column = panel.table.getSelectedColumn();
    // Uses the table's selected cell, not the click point. Column index 2 is the third column in
    // view order.
    if (row == -1 || column != 2)
      return;
    Trigger trigger = panel.triggerTableModel.getTrigger(row);
    trigger.setEnabled(!trigger.isEnabled());
    panel.triggerTableModel.fireTableDataChanged();
    // The row is reselected because fireTableDataChanged clears the JTable selection.
    panel.table.getSelectionModel().setSelectionInterval(row, row);
  }
}
