/*
 * Forwards every list-selection change to ActionContextStep.updateActionState, including events
 * still marked as adjusting.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TriggerSelectionListener implements ListSelectionListener {
  final ActionContextStep step;
  
  TriggerSelectionListener(final ActionContextStep step) {
    this.step = step;
  }

  public void valueChanged(ListSelectionEvent event) {
    this.step.updateActionState();
  }
}
