/*
 * Action listener that forwards every action event to the onCancel method of the KeyEntryDialog2
 * it was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportActionListener implements ActionListener {
  final KeyEntryDialog2 dialog;

  ImportActionListener(final KeyEntryDialog2 dialog) {
    super();
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent event) {
    dialog.onCancel();
  }
}
